package com.reactnativecommunity.asyncstorage;

/** The build constant that Gradle would generate for AsyncStorage. */
public final class BuildConfig {
    public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
