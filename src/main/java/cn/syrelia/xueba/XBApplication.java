/*
 * Process-wide application object that, on creation, binds the study service, registers itself on
 * the EventBus and configures the image loader. It stores screen, version and database paths in
 * UserSession and AppConstants, copies bundled SQLite databases from raw resources when they are
 * missing, and replaces the story database when its stored version is behind. The static fields
 * instance, dbManager, studyStatistics and currentStatus are shared with the rest of the app. At a
 * foreground start it either fetches study records and starts the study-time upload, or, when
 * offline, reparses the records last saved in preferences. Work that needs the service is queued
 * through runWithService and drained by AppServiceConnection.
 */
package cn.syrelia.xueba;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;

import cn.syrelia.xueba.aidl.IService;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.config.AppConstants;
import cn.syrelia.xueba.config.UserSession;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.entity.StudyStatisticByDate;
import cn.syrelia.xueba.entity.User;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.AppStateChecker;
import cn.syrelia.xueba.utils.DatabaseHelper;
import cn.syrelia.xueba.utils.DbManager;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.StringUtils;
import cn.syrelia.xueba.utils.StudyTimeUploader;
import cn.syrelia.xueba.utils.WeChatShare;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.PlatformConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序入口类
 */
public class XBApplication extends Application {
    /**
     * This is set at the start of onCreate, and getInstance returns null until then. The static
     * copyStoryDatabase reads resources through it.
     */
    private static XBApplication instance;

    public static XBApplication getInstance() {
        return instance;
    }

    /**
     * Assigned in onCreate after checkDatabases, so both database files exist, copied if needed,
     * before DbManager.getInstance runs.
     */
    public static DbManager dbManager;

    /**
     * Selector value for databaseExists and copyDatabase: 1 picks UserSession.dbPath and the xueba
     * raw resource, and 2 picks storyDbPath and xueba_story.
     */
    public static final int MAIN_DATABASE = 1;

    public static final int STORY_DATABASE = 2;

    /**
     * 微信APPID
     */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * 微信APP SECRET
     */
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

    public static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";

    /**
     * The field initializer creates this before onCreate passes it to bindService, and it writes
     * the service field below.
     */
    public ServiceConnection serviceConnection = new AppServiceConnection(this);
    /**
     * Null until AppServiceConnection connects, and reset to null on disconnect, so callers of
     * getService must handle null.
     */
    public IService service;

    /**
     * Implicit action that resolveServiceIntent turns into an explicit component intent before
     * binding.
     */
    public static final String STUDY_SERVICE_ACTION = "cn.syrelia.xueba.service.StudyService";

    /**
     * The only assignment in this class is in onStudyStart, which sets it to 2.
     */
    public static int currentStatus;
    public static int currentType;

    /**
     * Order matters: initAppInfo fills UserSession paths and AppConstants directories that checkDatabases,
     * deleteOldStoryDatabase and copyStoryDatabase read, so it must stay ahead of them.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, because resolveServiceIntent, DbManager, DatabaseHelper and copyStoryDatabase
        // all receive or read this reference.
        instance = this;

        Intent serviceIntent = new Intent();
        serviceIntent.setAction(STUDY_SERVICE_ACTION);
        // Binding needs an explicit component, so the action intent is first resolved to its
        // single matching service and the result is copied.
        serviceIntent = new Intent(resolveServiceIntent(instance, serviceIntent));
        // BIND_AUTO_CREATE starts the service if it isn't running. The connection callback arrives
        // later through serviceConnection, so service is still null for the rest of onCreate.
        instance.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Registers onEvent to receive NamedParams posts.
        EventBus.getDefault().register(this);

        initImageLoader();
        initAppInfo();
        checkDatabases();
        initPlatformConfig();

        dbManager = DbManager.getInstance(instance);
        int storyDBVersion = PreferenceProvider.getDefaultPreference().getStoryDbVersion();
        LogUtils.e("story version:" + storyDBVersion + "");

        // 故事数据库版本低于 STORY_DB_VERSION 时，用安装包中的副本替换
        if (storyDBVersion < DatabaseHelper.STORY_DB_VERSION) {
            deleteOldStoryDatabase();
            copyStoryDatabase();
        }

        initAppUtils();

        // Written on every start, so the replace step above runs only while the stored value is
        // below STORY_DB_VERSION.
        PreferenceProvider.getDefaultPreference().setStoryDbVersion(DatabaseHelper.STORY_DB_VERSION);
        DatabaseHelper.getInstance(instance);
        LogUtils.e("StoryDbHelp DBVersion=" + DatabaseHelper.getInstance(instance).getVersion());
        DatabaseHelper.getInstance(instance);
        // When the app is not in the foreground at startup, studyStatistics stays empty here until
        // a later fetch, for example one triggered by the login_get_study_records event.
        if (AppStateChecker.isAppForeground()) {
            if (AppStateChecker.isNetworkAvailable(instance)) {
                // This only sends the request; StudyRecordsCallback fills studyStatistics when the
                // response comes back.
                fetchStudyRecords();
                startSync();
            } else {
                String rawRecord = PreferenceProvider.getUserPreference().getStudyRecords();

                if (!StringUtils.isEmpty(rawRecord)) {
                    // Offline, the JSON that StudyRecordsSaver stored on the last successful fetch
                    // is parsed off the main thread and appended to studyStatistics.
                    new Thread(new StudyRecordParser(this, rawRecord)).start();
                }
            }
        }
    }

    /**
     * Returns a copy of original with the package and class of the only matching service, or null
     * when the query finds no service or more than one. For example, two services declaring the
     * same action give a list of size 2, which returns null.
     */
    public static Intent resolveServiceIntent(Context ctx, Intent original) {
        Intent intent = null;
        List<ResolveInfo> resolves = ctx.getPackageManager().queryIntentServices(original, 0);
        if (resolves != null && resolves.size() == 1) {
            ResolveInfo resolveInfo = resolves.get(0);

            String packageName = resolveInfo.serviceInfo.packageName;
            String className = resolveInfo.serviceInfo.name;
            ComponentName componentName = new ComponentName(packageName, className);

            intent = new Intent(original);
            intent.setComponent(componentName);
        }

        return intent;
    }

    /**
     * Configures the global ImageLoader with one worker thread at priority NORM_PRIORITY - 2,
     * which is 5 - 2 = 3. It uses LIFO order so the most recently requested images load first, a
     * weak-reference memory cache, and an unlimited disk cache in a subfolder of the app's cache
     * directory. File names come from AppConstants.imageFileNameGenerator.
     */
    private void initImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "ECSDK_Demo/image");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(1).threadPriority(Thread.NORM_PRIORITY - 2).memoryCache(new WeakMemoryCache()).diskCacheFileNameGenerator(AppConstants.imageFileNameGenerator).tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(new UnlimitedDiskCache(cacheDir, null, AppConstants.imageFileNameGenerator)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Fills static session state: screen size and density, version name, database paths and the
     * user directory. It turns all LogUtils levels on or off together according to
     * ApiConfig.testMode.
     */
    private void initAppInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        UserSession.screenWidth = dm.widthPixels;
        UserSession.screenHeight = dm.heightPixels;
        UserSession.densityDpi = dm.densityDpi;
        UserSession.density = dm.density;

        PackageManager manager = getPackageManager();
        PackageInfo info;
        try {
            // If the package lookup fails, versionName keeps whatever value it had before.
            info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            UserSession.versionName = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // getDatabasePath only builds the path and the file may not exist yet, which is what
        // checkDatabases tests. databasesDir is the parent folder of the main database, and the
        // copy methods create it when it is missing.
        UserSession.dbPath = getDatabasePath(AppConstants.dbName).getAbsolutePath();
        UserSession.storyDbPath = getDatabasePath(AppConstants.storyDbName).getAbsolutePath();
        AppConstants.databasesDir = getDatabasePath(AppConstants.dbName).getParent();
        AppConstants.userDir = new File(getFilesDir(), "user").getAbsolutePath();

        if (ApiConfig.testMode) {
            LogUtils.allowD = true;
            LogUtils.allowE = true;
            LogUtils.allowI = true;
            LogUtils.allowV = true;
            LogUtils.allowW = true;
            LogUtils.allowWtf = true;
        } else {
            LogUtils.allowD = false;
            LogUtils.allowE = false;
            LogUtils.allowI = false;
            LogUtils.allowV = false;
            LogUtils.allowW = false;
            LogUtils.allowWtf = false;
        }
    }

    /**
     * Copies each bundled database only when its file is missing, so an existing file is left as
     * is. It then makes sure the user directory exists.
     */
    private void checkDatabases() {
        if (!databaseExists(MAIN_DATABASE)) {
            LogUtils.i("Database file not exists, copy from the package.");
            copyDatabase(MAIN_DATABASE);
        }
        if (!databaseExists(STORY_DATABASE)) {
            LogUtils.i("Database file not exists, copy from the package.");
            copyDatabase(STORY_DATABASE);
        }

        File cacheDatabaseDir = new File(AppConstants.userDir);
        if (!cacheDatabaseDir.exists()) {
            cacheDatabaseDir.mkdirs();
        }
    }

    /**
     * Precondition: db must be MAIN_DATABASE or STORY_DATABASE, and the callers here pass only
     * those.
     */
    private boolean databaseExists(int db) {
        File dbFile = null;
        if (STORY_DATABASE == db) {
            dbFile = new File(UserSession.storyDbPath);
        } else if (MAIN_DATABASE == db) {
            dbFile = new File(UserSession.dbPath);
        }
        return dbFile.exists();
    }

    /**
     * Streams the matching raw resource into the database path in chunks of 8 * 1024 = 8192 bytes.
     * An unknown db value returns before any file is touched. The directory is created first
     * because FileOutputStream does not create parent folders.
     */
    private void copyDatabase(int db) {
        String dbPath = "";

        if (STORY_DATABASE == db) {
            dbPath = UserSession.storyDbPath;
        } else if (MAIN_DATABASE == db) {
            dbPath = UserSession.dbPath;
        } else {
            return;
        }

        // The path is empty when initAppInfo has not run, and then nothing is copied.
        if (!StringUtils.isEmpty(dbPath)) {
            File file = new File(AppConstants.databasesDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(dbPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            InputStream is = null;
            if (STORY_DATABASE == db) {
                is = getResources().openRawResource(R.raw.xueba_story);
            } else if (MAIN_DATABASE == db) {
                is = getResources().openRawResource(R.raw.xueba);
            } else {
                return;
            }

            byte[] buffer = new byte[8 * 1024];
            int bytesRead = 0;
            try {
                // read returns -1 at the end of the stream, which ends the loop. For example, a
                // 20000-byte resource is written as 8192, 8192 and 3616 bytes.
                while ((bytesRead = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                    os.flush();
                }
                is.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the WeChat, Sina Weibo and QQ keys with the Umeng social SDK's PlatformConfig.
     */
    private void initPlatformConfig() {
        PlatformConfig.setWeixin(WEIXIN_APP_ID, WEIXIN_APP_SECRET);
        PlatformConfig.setSinaWeibo(SINA_APP_KEY, SINA_APP_SECRET);
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Only calls WeChatShare.getInstance with the application, and the returned object is not
     * kept.
     */
    private void initAppUtils() {
        WeChatShare.getInstance(instance);
    }

    /**
     * Looks the package up by its fixed name and returns null if it is not found, since the
     * exception is swallowed.
     */
    private String getAppVersionName(Context context) {

        String versionName = null;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("cn.syrelia.xueba", PackageManager.GET_CONFIGURATIONS);
            versionName = pi.versionName;

        } catch (NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * Called by StudyService when a session starts; records the app-wide state as studying.
     */
    public void onStudyStart() {
        currentStatus = 2;
    }

    public IService getService() {
        return service;
    }

    // 等服务连接后再做的事(AppServiceConnection 连接后执行)
    final List<Runnable> serviceTasks = new ArrayList<Runnable>();

    /**
     * 服务已连接时立即执行，否则等连接后执行
     */
    public void runWithService(Runnable task) {
        if (service != null) {
            task.run();
        } else {
            serviceTasks.add(task);
        }
    }

    /**
     * Shared list filled by StudyRecordParser, which appends to it; StudyRecordsSaver and
     * StatisticsParseThread replace its content with each fetch.
     */
    public static List<StudyStatisticByDate> studyStatistics = new ArrayList<StudyStatisticByDate>();

    /**
     * POSTs the stored user id as "uid" to ApiConfig.getStudyUrl. StudyRecordsCallback handles the
     * reply and reloads studyStatistics when the code is "10000".
     */
    public void fetchStudyRecords() {
        List<HttpRequestParamEntity> params = new ArrayList<HttpRequestParamEntity>();
        params.add(new HttpRequestParamEntity("uid", PreferenceProvider.getUserPreference().getUserId()));
        RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.getStudyUrl, params, new StudyRecordsCallback(this));
    }

    /**
     * Starts StudyTimeUploader with the application instance; onCreate calls this only when the
     * network is available.
     */
    private void startSync() {
        StudyTimeUploader.getInstance(instance).startUpload();
    }

    /**
     * Removes the current story database file so that copyStoryDatabase writes a fresh one in its
     * place.
     */
    private static void deleteOldStoryDatabase() {
        File olderDbFile = new File(UserSession.storyDbPath);
        if (olderDbFile.exists()) {
            olderDbFile.delete();
        }
    }

    /**
     * Does the same 8192-byte streaming copy as copyDatabase, for the story database only. It runs
     * after the old file is deleted when the stored story version is behind, and it needs instance
     * to be set already.
     */
    private static void copyStoryDatabase() {
        String dbPath = UserSession.storyDbPath;

        File file = new File(AppConstants.databasesDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(dbPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        InputStream is = instance.getResources().openRawResource(R.raw.xueba_story);
        byte[] buffer = new byte[8 * 1024];
        int bytesRead = 0;
        try {
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
                os.flush();
            }
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called through the event bus; only the "login_get_study_records" name triggers a fetch.
     */
    public void onEvent(NamedParams params) {
        if (params == null) return;

        if ("login_get_study_records".equals(params.name)) {
            fetchStudyRecords();
        }
    }

    /**
     * Reads the user from preferences on each call, without caching the result here.
     */
    public User getCurrentUser() {
        return PreferenceProvider.getUserPreference().getUser();
    }
}
