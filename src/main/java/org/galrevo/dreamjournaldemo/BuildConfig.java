package org.galrevo.dreamjournaldemo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
