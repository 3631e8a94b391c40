package expo.modules;

/** The build constants that Gradle would generate for expo-modules-core. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
