/*
 * Billing bridge base: BigeMain forwards onStart, onStop, onDestroy and activity results to it.
 * onActivityResult must return true only for results it handled, because BigeMain passes every
 * declined result on to its superclass.
 */
package com.bz.bige;

import android.content.Intent;
import android.opengl.GLSurfaceView;

public abstract class bzStoreKitManager {
    protected BigeMain mAppMain;
    protected GLSurfaceView mGLview;

    public bzStoreKitManager(BigeMain appMain, GLSurfaceView glview) {
        mAppMain = appMain;
        mGLview = glview;
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract boolean isCanUseStore();

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
