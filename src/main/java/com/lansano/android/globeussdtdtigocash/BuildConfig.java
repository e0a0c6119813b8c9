package com.lansano.android.globeussdtdtigocash;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
