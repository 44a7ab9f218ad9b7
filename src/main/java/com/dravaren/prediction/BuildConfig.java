package com.dravaren.prediction;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
