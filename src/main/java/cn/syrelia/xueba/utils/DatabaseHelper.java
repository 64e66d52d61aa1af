package cn.syrelia.xueba.utils;

import android.content.Context;

import cn.syrelia.xueba.config.AppConstants;

import com.lidroid.xutils.DbUtils;

/**
 * The story database's counterpart of DbManager: one shared DbUtils handle on
 * AppConstants.storyDbName. The story file is replaced whole by XBApplication when its content
 * version changes, so no upgrade listener is given.
 */
public class DatabaseHelper {

    /**
     * Story content version, the same number XBApplication stores as story_db_version; the shipped
     * R.raw.xueba_story carries it (or 0) as user_version.
     */
    public static final int STORY_DB_VERSION = 4;

    private static DatabaseHelper instance;
    private static DbUtils db;
    static Context context;

    public static synchronized DatabaseHelper getInstance(Context context) {
        // The context is kept only on the first call. Later contexts are ignored, and null is
        // rejected only then.
        if (DatabaseHelper.context == null) {
            if (context == null)
                throw new IllegalArgumentException("context can't be null!");
            // The application context, so that no activity is held by the static field.
            DatabaseHelper.context = context.getApplicationContext();
        }
        if (instance == null)
            instance = new DatabaseHelper();
        return instance;
    }

    private DatabaseHelper() {
        // The database handle is opened as soon as the instance is made.
        getDbUtils(context);
    }

    /**
     * The context is used only when the handle is first made. Synchronized, so only one DbUtils is
     * ever created.
     */
    public static synchronized DbUtils getDbUtils(Context context) {
        if (db == null) {
            db = DbUtils.create(context, AppConstants.databasesDir, AppConstants.storyDbName,
                    STORY_DB_VERSION, null);
        }
        return db;
    }

    /**
     * The story file's SQLite user_version.
     */
    public int getVersion() {
        // This reads the file's SQLite user_version, not STORY_DB_VERSION.
        return getDbUtils(context).getDatabase().getVersion();
    }
}
