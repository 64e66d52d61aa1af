package cn.syrelia.xueba.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.prefs.PreferenceProvider;

import java.util.List;
import java.util.Random;

/**
 * Answers questions about the app's state: login, foreground, network.
 */
public class AppStateChecker {

    /**
     * The index must match the resource suffix. A new text has to be added here as well.
     */
    private static final int[] SHARE_TEXTS = {R.string.share_0, R.string.share_1, R.string.share_2,
            R.string.share_3, R.string.share_4, R.string.share_5, R.string.share_6, R.string.share_7,
            R.string.share_8, R.string.share_9};

    /**
     * One shared Random, not a new one on every call.
     */
    private static final Random random = new Random();

    /**
     * True between a successful login and the next logout (DefaultPreference "is_logged_in").
     */
    public static boolean isLoggedIn() {
        return PreferenceProvider.getDefaultPreference().isLoggedIn();
    }

    /**
     * True when this app's main process runs in the foreground.
     */
    public static boolean isAppForeground() {
        XBApplication app = XBApplication.getInstance();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses() can return null, so treat that as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly as the package is checked. Other processes such as
            // ":name" ones are ignored.
            if (app.getPackageName().equals(process.processName)) {
                // Visible-but-not-foreground and service importance both give false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo() is null when there is no active network.
        return info != null && info.isConnected();
    }

    /**
     * The file path behind a file:// Uri, or the MediaStore data path behind a content:// Uri;
     * null when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = null;
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            return path;
        }
        // Every other scheme, including a missing one, gives the Uri path as it stands.
        return uri.getPath();
    }

    /**
     * One of the ten share texts (R.string.share_0..9), picked at random.
     */
    public static String getShareText() {
        // nextInt(10) gives 0..9, so every index is in range.
        return XBApplication.getInstance().getString(SHARE_TEXTS[random.nextInt(SHARE_TEXTS.length)]);
    }
}
