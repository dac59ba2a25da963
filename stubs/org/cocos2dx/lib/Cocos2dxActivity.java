package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

// Stand-in for the Cocos2d-x engine's activity (Java side of the engine, not served by any
// registry): it shows the view from onCreateView() and runs GL-thread work on that view.
public class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's activity also gives the view its renderer here.
        mGLSurfaceView = onCreateView();
        setContentView(mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
