/*
 * Helpers for the native side: a blocking form POST that returns the reply as text, the default
 * locale's country, and a random id stored once in the app's private preferences and reused
 * afterwards. The POST reports every failure as an empty string, so callers cannot tell an error
 * from an empty reply.
 */
package com.bz.bige;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

public class OesRoot {
    private final Context mContext;

    public OesRoot(Context context) {
        mContext = context;
    }

    // Posts the form to the URL; returns the reply when asked to read it, and "" on failure.
    public String connectHttpServerAndReceiveStringViaPost(String url, String params, boolean readResponse) {
        try {
            // The whole exchange runs on the calling thread, which blocks until the reply is read
            // or the request fails.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                // params must already be URL-encoded form text; it is sent as UTF-8 bytes and is
                // not encoded here.
                out.write(params.getBytes("UTF-8"));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getInputStream is called even when the reply will not be read, because it waits for
            // the status. A 4xx or 5xx status throws here and the method returns "".
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                // When readResponse is false the loop ends before any read, so a successful post
                // still returns "".
                for (int n; readResponse && (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
            } finally {
                conn.disconnect();
            }
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public String getCountryCode() {
        // The country code of the default locale, for example "US" for en_US, or "" when the
        // locale names no country.
        return Locale.getDefault().getCountry();
    }

    // An id made once on the device and kept.
    public String getUUID() {
        // The first call stores a random UUID. apply writes to disk later, but the in-memory
        // preferences change at once, so a second call in the same run gets the same id.
        SharedPreferences prefs = mContext.getSharedPreferences("oes_root", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
