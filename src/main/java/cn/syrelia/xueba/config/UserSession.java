package cn.syrelia.xueba.config;

/**
 * Device and install facts gathered by XBApplication.initAppInfo at start.
 */
public class UserSession {

    /**
     * Screen width and height in pixels, read by XuebaAlertDialog to size itself.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Together with density, these stay 0 until initAppInfo runs.
     */
    public static int densityDpi;

    /**
     * DisplayMetrics.density (pixels per dp), read by the dialogs as their scale factor.
     */
    public static float density = 1f;

    /**
     * Null until initAppInfo fills it.
     */
    public static String versionName;

    /**
     * Full path of the main database file.
     */
    public static String dbPath;

    /**
     * Full path of the story database file.
     */
    public static String storyDbPath;
}
