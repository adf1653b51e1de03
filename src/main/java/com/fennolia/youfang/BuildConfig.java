package com.fennolia.youfang;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
