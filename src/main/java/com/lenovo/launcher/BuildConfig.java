package com.lenovo.launcher;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
