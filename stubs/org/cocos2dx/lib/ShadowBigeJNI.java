package org.cocos2dx.lib;

import com.bz.bige.bigeJNI;
import com.bz.bige.bzStoreKitManager;
import com.bz.bige.bzUnityAdManager;
import com.bz.bige.track.bzAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Stand-in for the native engine libcocos2dcpp (not rebuilt here): a Robolectric shadow of
// bigeJNI that keeps what the engine is handed and records each call it receives, such as
// "nativeOnPurchaseStateChange [0, cd15.gold_7000, 1]".
@Implements(bigeJNI.class)
public class ShadowBigeJNI {
    public static bzAnalytics analytics;
    public static bzStoreKitManager storeKitManager;
    public static bzUnityAdManager unityAdManager;
    public static final List<String> calls = new ArrayList<String>();

    private static void record(String name, Object... args) {
        calls.add(name + " " + Arrays.asList(args));
    }

    @Implementation
    protected static void nativeSetAnalytics(bzAnalytics a) {
        analytics = a;
    }

    @Implementation
    protected static void nativeSetStoreKitManager(bzStoreKitManager m) {
        storeKitManager = m;
    }

    @Implementation
    protected static void nativeSetUnityAdManager(bzUnityAdManager m) {
        unityAdManager = m;
    }

    @Implementation
    protected static void nativeOnPause() {
        record("nativeOnPause");
    }

    @Implementation
    protected static void nativeOnPurchaseError(String itemId, int quantity, String msg, String receipt, int errorCode1, int errorCode2) {
        record("nativeOnPurchaseError", itemId, quantity, msg, receipt, errorCode1, errorCode2);
    }

    @Implementation
    protected static void nativeOnPurchaseStateChange(int state, String itemId, int quantity) {
        record("nativeOnPurchaseStateChange", state, itemId, quantity);
    }

    @Implementation
    protected static void nativeOnVideoCompleted(String zoneId, boolean skipped) {
        record("nativeOnVideoCompleted", zoneId, skipped);
    }
}
