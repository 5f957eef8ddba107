package com.ts.gpstest;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
