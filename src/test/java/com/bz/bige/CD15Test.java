/*
 * Robolectric tests that drive the CD15 activity end to end. Each test builds a fresh activity,
 * and the native bridge's shadow records what the engine is handed and each call it receives. A
 * local server takes the receipt checks and log posts through the JVM's HTTP proxy. Billing runs
 * through the test helper, which treats a purchase as paid only after payPendingPurchase. The
 * shadow's list and the server's state are static or shared across tests, so each test resets them
 * before it starts.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.billing.util.IabHelper;
import com.bz.cd15.google.CD15;
import com.unity3d.ads.UnityAds;

import example.gamestudio.GameStudioServer;

import org.cocos2dx.lib.ShadowBigeJNI;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CD15Test {
    /**
     * One server for the whole class. Creating it sets the JVM's HTTP proxy, so every test's POSTs
     * reach it.
     */
    private static GameStudioServer server;
    /**
     * An alias of the shadow's static list, which outlives each test; startCD15 clears it.
     */
    private final List<String> calls = ShadowBigeJNI.calls;
    private ActivityController<CD15> controller;
    private CD15 activity;

    @BeforeClass
    public static void startServer() throws IOException {
        server = GameStudioServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startCD15() {
        // Calls, log lines and the receipt switch carry over from earlier tests, so all three are
        // reset before the activity is built, with receipts refused by default.
        calls.clear();
        server.logLines.clear();
        server.acceptReceipts(false);
        // setup() runs create, start, postCreate, resume and visible, so the engine already holds
        // its objects when it returns.
        controller = Robolectric.buildActivity(CD15.class).setup();
        activity = controller.get();
    }

    private bzStoreKitManagerAndroid store() {
        // Read from what the engine was handed, not from the activity's field.
        return (bzStoreKitManagerAndroid) ShadowBigeJNI.storeKitManager;
    }

    // The player goes through the purchase screen; paid only when the test says so.
    private void purchase(String sku, boolean paid) {
        // Payment has to be marked before the result is delivered, because handleActivityResult
        // reads the paid flag and then clears it.
        store().requestPurchase(sku);
        if (paid) IabHelper.payPendingPurchase();
        // receiveResult finds the request code recorded for this intent and calls the activity's
        // onActivityResult with it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    private String lastLogLine() {
        // Throws if nothing was logged, so the test fails instead of passing with nothing checked.
        return server.logLines.get(server.logLines.size() - 1);
    }

    @Test
    public void startHandsTheEngineWhatCD15Made() {
        assertNotNull(activity.mAnalytics);
        assertSame(activity.mAnalytics, ShadowBigeJNI.analytics);
        assertSame(activity.mStoreKitManager, ShadowBigeJNI.storeKitManager);
        assertSame(activity, ShadowBigeJNI.unityAdManager.mAppMain);
        // Expects glView to be the first child of the content view, which is the view the base
        // activity set as its content.
        assertSame(activity.glView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void storeIsUsableAfterStartAndRefusesThePlaceholderKey() {
        assertTrue(store().isCanUseStore());
        bzStoreKitManagerAndroid.setPublicyKey("CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE");
        try {
            // The placeholder key must make initStoreKit throw; reaching fail() means the key was
            // accepted.
            store().initStoreKit();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void unpaidPurchaseIsAnErrorAndLogged() {
        purchase("cd15.gold_7000", false);
        // With no payment the helper answers response 1. Its message reaches the engine prefixed
        // with "r:", along with an empty receipt and error codes 1 and 0.
        assertEquals(Arrays.asList("nativeOnPurchaseError [cd15.gold_7000, 1, r:User canceled. (response: 1), , 1, 0]"), calls);
        assertEquals(1, server.logLines.size());
        // The log line is form-encoded: ":" becomes %3A and a space becomes %20, so "r:User
        // canceled." turns into "r%3AUser%20canceled.".
        assertTrue(lastLogLine().contains("&pid=cd15.gold_7000&msg=r%3AUser%20canceled.%20(response%3A%201)&date=&ecode=1"));
    }

    @Test
    public void paidPurchaseCountsOnlyWithAnAcceptedReceipt() {
        purchase("cd15.gold_37000", true);
        // The purchase is paid but the server replies "fail". The engine gets error code -1818,
        // while the log line carries ecode -1000.
        assertEquals(Arrays.asList("nativeOnPurchaseError [cd15.gold_37000, 1, fail receipt codefail=false, , -1818, 0]"), calls);
        assertTrue(lastLogLine().contains("&ecode=-1000"));

        // From here the server answers "ok:" with a code worked out from the posted c, and the
        // purchase is granted with state 0.
        server.acceptReceipts(true);
        calls.clear();
        purchase("cd15.prisoner_77", true);
        assertEquals(Arrays.asList("nativeOnPurchaseStateChange [0, cd15.prisoner_77, 1]"), calls);
        assertTrue(lastLogLine().contains("&pid=cd15.prisoner_77&msg=success&date="));
    }

    @Test
    public void purchaseWithAStalePayloadIsGrantedAtTheNextStart() {
        // This flow stays open, so the paid result delivered in purchase() answers this first
        // request.
        store().requestPurchase("cd15.gold_75000");
        // Refused while the first purchase is open, but the order number moves on.
        purchase("cd15.gold_75000", true);
        assertEquals("nativeOnPurchaseError", calls.get(0).split(" ")[0]);
        assertTrue(server.logLines.get(0).contains("&msg=payload%20fail"));
        // The item stays owned in the helper's preferences because it was paid but never consumed.
        assertTrue(activity.getSharedPreferences("iab_store", Activity.MODE_PRIVATE).contains("cd15.gold_75000"));

        server.acceptReceipts(true);
        calls.clear();
        // A second activity is set up, and the checks below expect its start to grant the owned
        // item and consume it.
        Robolectric.buildActivity(CD15.class).setup();
        assertFalse(activity.getSharedPreferences("iab_store", Activity.MODE_PRIVATE).contains("cd15.gold_75000"));
        assertEquals(Arrays.asList("nativeOnPurchaseStateChange [0, cd15.gold_75000, 1]"), calls);
    }

    @Test
    public void destroyReleasesBilling() {
        bzStoreKitManager store = store();
        store().requestPurchase("cd15.gold_7000");
        controller.pause().stop().destroy();
        // After destroy the store must decline the result and tell the engine nothing.
        assertFalse(store.onActivityResult(10001, Activity.RESULT_OK, new Intent()));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void rewardedVideoReachesTheEngine() {
        bzUnityAdManager ads = ShadowBigeJNI.unityAdManager;
        assertTrue(ads.isCanShowAd());
        ads.showAd();
        ads.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        // showAd plays to the end and is reported as not skipped; the SKIPPED finish sent by hand
        // is reported as skipped.
        assertEquals(Arrays.asList("nativeOnVideoCompleted [rewardedVideo, false]",
                "nativeOnVideoCompleted [rewardedVideo, true]"), calls);
    }

    @Test
    public void backButtonPausesTheEngine() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back must reach the engine as exactly one nativeOnPause call and nothing else.
        assertEquals(Arrays.asList("nativeOnPause []"), calls);
    }
}
