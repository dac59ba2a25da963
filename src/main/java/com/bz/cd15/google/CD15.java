/*
 * Sets up the game activity. A static block loads the native cocos2dcpp library, and the
 * constructor sets the store key, the icon and the main activity class. onCreateView builds the GL
 * surface, creates the analytics, store and Unity Ads managers, and passes each one to native code
 * through bigeJNI. The back button pauses the native game.
 */
package com.bz.cd15.google;

import android.os.Bundle;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.bzUnityAdManager;
import com.bz.bige.track.bzAnalytics;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CD15 extends BigeMain {
	
    static {
        // Loaded in the static initializer, so the library is in place before any bigeJNI native
        // call.
        System.loadLibrary("cocos2dcpp");
    }

    private bzUnityAdManager unityAdManager;

	public CD15() {
        bzStoreKitManagerAndroid.setPublicyKey("YOUR_BASE64_ENCODED_PUBLIC_KEY");
        app_icon_id = R.drawable.icon;
        setMainActiviryClass(CD15.class);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// The arguments are red, green and blue bits (5, 6, 5), no alpha, a 16-bit depth buffer
		// and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5,6,5,0,16,8);

        glView = glSurfaceView;
        mAnalytics = new bzAnalytics(this, glSurfaceView);
        bigeJNI.nativeSetAnalytics(mAnalytics);

        isUseStoreKitActivity = false;
        bzStoreKitManagerAndroid storeKitManager = new bzStoreKitManagerAndroid(this, glSurfaceView);
        // The SKU list is emptied and then filled with the eight product IDs before initStoreKit
        // runs.
        storeKitManager.clearAvaiableSku();
        storeKitManager.addAvaiableSku("cd15.gold_7000");
        storeKitManager.addAvaiableSku("cd15.gold_37000");
        storeKitManager.addAvaiableSku("cd15.gold_75000");
        storeKitManager.addAvaiableSku("cd15.gold_190000");
        storeKitManager.addAvaiableSku("cd15.gold_400000");
        storeKitManager.addAvaiableSku("cd15.gold_850000");
        storeKitManager.addAvaiableSku("cd15.prisoner_77");
        storeKitManager.addAvaiableSku("cd15.prisoner_777");
        storeKitManager.initStoreKit();
        mStoreKitManager = storeKitManager;
        bigeJNI.nativeSetStoreKitManager(mStoreKitManager);

        unityAdManager = new bzUnityAdManager(this);
        bigeJNI.nativeSetUnityAdManager(unityAdManager);

        // unityAdManager is passed in as the listener, and the debug flag comes from
        // BuildConfig.DEBUG, which is false.
        UnityAds.initialize (this, "YOUR_UNITY_GAME_ID", unityAdManager, BuildConfig.DEBUG);

		return glSurfaceView;
	}

    @Override
    public void clickBackButton() {
        // Queued to the GL thread, so the native pause runs there and not on the UI thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                bigeJNI.nativeOnPause();
            }
        });
    }
}
