package com.galnorel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
