package com.ixvito.mth;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
