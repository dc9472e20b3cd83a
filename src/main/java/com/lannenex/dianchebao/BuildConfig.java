package com.lannenex.dianchebao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
