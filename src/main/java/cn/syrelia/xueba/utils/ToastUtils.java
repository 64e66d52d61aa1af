package cn.syrelia.xueba.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.syrelia.xueba.XBApplication;

/**
 * Toasts, screen sizes and resource lookups by name.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Density-independent pixels to pixels, rounded; negative values stay negative.
     */
    public static int dpToPx(Context context, int dp) {
        // For example, 3 dp at density 1.5 is 4.5, which gives 5. -3 dp gives -4.5, which rounds
        // up to -4.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The drawable id for a drawable name, e.g. "tangseng01"; 0 when there is none.
     */
    public static int getResId(String drawableName) {
        if (drawableName == null) {
            return 0;
        }
        XBApplication app = XBApplication.getInstance();
        // getIdentifier() returns 0 when no drawable has that name.
        return app.getResources().getIdentifier(drawableName, "drawable", app.getPackageName());
    }

    /**
     * The speaking portrait: shown and fully opaque (the last talk may have hidden it).
     */
    public static void showLeftSpeakerActive(ImageView portrait, Context context) {
        // The left and right sides behave the same; the context is not used.
        showSpeakerActive(portrait);
    }

    public static void showRightSpeakerActive(ImageView portrait, Context context) {
        showSpeakerActive(portrait);
    }

    /**
     * The listening portrait: dimmed.
     */
    public static void showLeftSpeakerIdle(ImageView portrait, Context context) {
        // Only the alpha changes. A hidden portrait stays hidden until it becomes active.
        portrait.setAlpha(0.5f);
    }

    public static void showRightSpeakerIdle(ImageView portrait, Context context) {
        portrait.setAlpha(0.5f);
    }

    private static void showSpeakerActive(ImageView portrait) {
        portrait.setVisibility(View.VISIBLE);
        // Alpha 1 undoes the idle 0.5.
        portrait.setAlpha(1f);
    }
}
