package com.unity3d.ads;

import android.app.Activity;

// Stand-in for the Unity Ads SDK (an ad service, not served): once initialized it has one
// rewarded video ready, and showing it plays it to the end.
public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener sListener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        sListener = listener;
        listener.onUnityAdsReady(PLACEMENT);
    }

    public static boolean isReady() {
        // The real SDK answers whether an ad has loaded.
        return sListener != null;
    }

    public static void show(Activity activity) {
        sListener.onUnityAdsStart(PLACEMENT);
        sListener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
    }

    public static void setDebugMode(boolean debugMode) {
        // This stand-in logs nothing.
    }
}
