/*
 * Launches the app as its host would and saves what ends up on screen. It binds StudyService first
 * and builds StartActivity. It then lets looper time pass so the splash can move on. It rebuilds
 * whatever activity StartActivity launched and draws that window into target/screen.png.
 */
package cn.syrelia.xueba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.syrelia.xueba.ui.login.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its host would (README: the start command): the application and StartActivity
 * from the manifest, the real StudyService bound, the splash run, then a PNG of the screen in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // Done before any activity is built, so the app's service connection is already live.
        Host.bindStudyService();
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // 2500 ms is more than the 2000 ms after which AppStartTest already sees the splash gone.
        Host.idle(2500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // Robolectric only records started Intents, so the next screen is built from that
            // Intent, extras included.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            Host.idle(500);
        }
        View root = activity.getWindow().getDecorView();
        // A window that is not laid out can report 0 by 0. createBitmap throws on a zero size, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the test's working directory.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to " + png.getAbsolutePath());
    }
}
