/*
 * Base activity for the game, built on the Cocos2d-x activity. It creates the OesRoot helper
 * before the engine's own setup and turns the back key into clickBackButton, which finishes the
 * activity unless a subclass overrides it. It also passes start, stop, destroy and activity
 * results to the store manager. This class never assigns the store field, so each store hook
 * checks it for null first.
 */
package com.bz.bige;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bz.bige.track.bzAnalytics;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BigeMain extends Cocos2dxActivity {
    protected int app_icon_id;
    protected GLSurfaceView glView;
    protected bzAnalytics mAnalytics;
    protected bzStoreKitManager mStoreKitManager;
    protected boolean isUseStoreKitActivity;
    protected Class<?> mMainActivityClass;
    private OesRoot mOesRoot;

    public void setMainActiviryClass(Class<?> mainActivityClass) {
        mMainActivityClass = mainActivityClass;
    }

    public OesRoot getOesRoot() {
        return mOesRoot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so that getOesRoot already returns the helper while the
        // superclass setup runs.
        mOesRoot = new OesRoot(this);
        super.onCreate(savedInstanceState);
    }

    public void clickBackButton() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBackButton();
            // Returning true consumes the back key, so the superclass never handles it; every
            // other key falls through.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mStoreKitManager != null) mStoreKitManager.onStart();
    }

    @Override
    protected void onStop() {
        // The store stops before the superclass, the reverse of onStart, so it winds down while
        // the activity is still started.
        if (mStoreKitManager != null) mStoreKitManager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mStoreKitManager != null) mStoreKitManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager's return value says whether it took the result. The superclass sees every
        // result when no manager is set, and otherwise only the results the manager declines.
        if (mStoreKitManager == null || !mStoreKitManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
