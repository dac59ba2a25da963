package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

// Stand-in for the Cocos2d-x engine's GL view. No renderer (and so no GL thread) runs here,
// so the events queued for the GL thread run at once, in order.
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }
}
