/*
 * Static native entry points. The three setters hand the engine the analytics, store and ad
 * objects. The remaining methods report a pause, purchase errors, purchase state changes and
 * finished videos to the engine.
 */
package com.bz.bige;

import com.bz.bige.track.bzAnalytics;

// The bridge to the native engine in libcocos2dcpp, which CD15 loads.
public class bigeJNI {
    public static native void nativeSetAnalytics(bzAnalytics analytics);

    public static native void nativeSetStoreKitManager(bzStoreKitManager storeKitManager);

    public static native void nativeSetUnityAdManager(bzUnityAdManager unityAdManager);

    public static native void nativeOnPause();

    public static native void nativeOnPurchaseError(String itemId, int quantity, String msg, String receipt, int errorCode1, int errorCode2);

    public static native void nativeOnPurchaseStateChange(int state, String itemId, int quantity);

    public static native void nativeOnVideoCompleted(String zoneId, boolean skipped);
}
