/*
 * Wraps Unity Ads for the engine: showAd plays an ad only when one is ready, and onUnityAdsFinish
 * tells native code whether the video was finished or skipped.
 */
package com.bz.bige;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class bzUnityAdManager implements IUnityAdsListener {
    BigeMain mAppMain;
    public bzUnityAdManager(BigeMain appMain) {
        mAppMain = appMain;
        UnityAds.setDebugMode(false);
    }

    boolean isCanShowAd()
    {
        return UnityAds.isReady();
    }

    void showAd() {
        if ( UnityAds.isReady() ) {
            UnityAds.show(mAppMain);
        }
    }

    @Override
    public void onUnityAdsReady(final String zoneId) {
        // Called when the Ad is ready to be shown
    }

    @Override
    public void onUnityAdsStart(String zoneId) {
    }

    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
        // Every finish state other than COMPLETED, including an error, is reported as skipped.
        boolean skipped = true;
        if (result == UnityAds.FinishState.COMPLETED) {
            skipped = false;
        }

        bigeJNI.nativeOnVideoCompleted(zoneId, skipped);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }
}
