package cn.syrelia.xueba.config;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * File names and directories. The two directories depend on the installed app, so
 * XBApplication.initAppInfo fills them before anything reads them.
 */
public class AppConstants {

    /**
     * Main database (R.raw.xueba), opened by DbManager.
     */
    public static final String dbName = "xueba.db";

    /**
     * Story database (R.raw.xueba_story), opened by DatabaseHelper.
     */
    public static final String storyDbName = "xueba_story.db";

    /**
     * Parent directory of getDatabasePath(dbName), where both database files are copied and opened.
     */
    public static String databasesDir;

    /**
     * Directory for the user's own files, such as the head photo head.png.
     */
    public static String userDir;

    /**
     * Names the image loader's disk cache files.
     */
    public static final FileNameGenerator imageFileNameGenerator = new Md5FileNameGenerator();
}
