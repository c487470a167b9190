package com.obnelor.addoneplay2020;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
