package com.galrotec;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
