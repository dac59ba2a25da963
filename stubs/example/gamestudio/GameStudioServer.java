package example.gamestudio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the studio's receipt server and log server, on 127.0.0.1. start() points the JVM's
// HTTP proxy at it, so the code's own URLs reach it unchanged. The receipt check refuses unless a
// test calls acceptReceipts(true); the log keeps each posted line in logLines.
public class GameStudioServer {
    public final List<String> logLines = new CopyOnWriteArrayList<String>();
    private volatile boolean mAcceptReceipts;
    private final HttpServer mServer;

    private GameStudioServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/mm/ios_receipt/gp_cd15_check_2.php", ex -> reply(ex, checkReceipt(body(ex))));
        mServer.createContext("/mm/ios_receipt/gp_check.php", ex -> {
            logLines.add(body(ex));
            reply(ex, "");
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public static GameStudioServer start() throws IOException {
        return new GameStudioServer();
    }

    public void acceptReceipts(boolean accept) {
        mAcceptReceipts = accept;
    }

    public void stop() {
        mServer.stop(0);
    }

    // An accepted receipt is answered "ok:" with the code the client derives from the posted c.
    private String checkReceipt(String form) {
        if (!mAcceptReceipts) return "fail";
        for (String pair : form.split("&")) {
            if (pair.startsWith("c=")) {
                int c = Integer.parseInt(pair.substring(2));
                return "ok:" + ((((c ^ 0x7b) * 0xd5) ^ 0x49) + 0xed);
            }
        }
        return "fail";
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
