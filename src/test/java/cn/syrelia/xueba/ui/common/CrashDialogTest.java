/*
 * Checks the crash path from end to end. With MainActivity open, an exception thrown on a plain
 * background thread must bring up an alert dialog showing the crash string. Pressing that dialog's
 * negative button must end the process, which Robolectric's ShadowProcess records.
 */
package cn.syrelia.xueba.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashDialogTest {
    /** BaseActivity installs the handler: a crash on any thread shows the dialog on its own looper thread. */
    @Test
    public void anUncaughtExceptionShowsTheCrashDialogWhoseButtonEndsTheProcess() throws Exception {
        // The app's handler outlives the test, so the previous handler is saved here and restored
        // in finally.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            MainActivity main = MainScreen.open();
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            failing.start();
            // join ensures the thread has died and its exception has reached the handler; the
            // dialog still appears asynchronously, so it is polled for with waitFor.
            failing.join();
            Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(main.getString(R.string.crash), shadowOf(dialog).getMessage().toString());
            // The negative button is the one that ends the process; the kill is awaited because it
            // happens after the click returns.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Host.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
