package com.midalor.yxgactivitys;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
