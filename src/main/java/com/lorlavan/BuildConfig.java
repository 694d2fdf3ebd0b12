package com.lorlavan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
