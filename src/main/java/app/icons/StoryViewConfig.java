package app.icons;

public final class StoryViewConfig {
    /**
     * Compile-time constants are inlined into callers, so changing them needs callers recompiled.
     */
    public static final boolean DEBUG_MODE = false;
    /**
     * The name of the application package.
     */
    public static final String PACKAGE_NAME = "com.example.storyview";
    /**
     * The build type of this app. May be "debug", "release", or something else.
     */
    public static final String BUILD_TYPE = "release";
}
