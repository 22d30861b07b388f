package com.melridor.color;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
