package com.evrelin.license.report;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
