package core;

/**
 * Build constants. The Android Gradle build generates a class like this one; this build has no
 * generator, so it is written here with the release value.
 */
public final class BuildConfig {
    /** False in a release build: debug-only entries (such as the TEST game) are left out. */
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
