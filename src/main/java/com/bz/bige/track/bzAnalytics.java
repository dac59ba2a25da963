package com.bz.bige.track;

import android.app.Activity;
import android.opengl.GLSurfaceView;

// Handed to the native engine; nothing in the Java code calls more of it.
public class bzAnalytics {
    public bzAnalytics(Activity activity, GLSurfaceView glView) {
    }
}
