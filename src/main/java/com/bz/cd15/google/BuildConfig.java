package com.bz.cd15.google;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
