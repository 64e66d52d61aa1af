package cn.syrelia.xueba.ui.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** Drives the account screens as a user does, and plays the host's part of destroying finished screens. */
final class Screens {
    /**
     * Controllers of the screens started here, kept so finished ones can be destroyed; static,
     * hence cleared after each test.
     */
    private static final List<ActivityController<?>> open = new ArrayList<>();

    private Screens() {
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Added before setup, so a screen that finishes while being set up is still destroyed by
        // the next next().
        open.add(controller);
        return controller.setup().get();
    }

    /** Follows the next activity the screen started, after destroying the screens that finished. */
    static Activity next(Activity from) throws Exception {
        // Consumes the intent; Robolectric keeps started intents in one queue for the app, so the
        // next call follows the one after.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        // Iterates over a copy because matches are removed from the list inside the loop.
        for (ActivityController<?> c : new ArrayList<>(open)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                open.remove(c);
            }
        }
        // The intent is passed on so the new screen gets its extras.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Waits for a server reply that starts another activity, then follows it. */
    static Activity awaitNext(Activity from) throws Exception {
        // Only peeks, so next() still finds the intent.
        Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Taps a view; the clock moves past the app's double-tap guard first. */
    static <T extends Activity> T click(T activity, int id) {
        Host.idle(600);
        activity.findViewById(id).performClick();
        Host.idle(0);
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void awaitToast(String text) throws InterruptedException {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a button of the popup window shown last. */
    static void clickInPopup(int id) {
        Host.idle(600);
        // The popup shown last anywhere in the app, so no other popup may open between showing and
        // tapping.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(id).performClick();
        Host.idle(0);
    }

    /** The start screen after its splash, for a first launch: the guide's enter button leads to LoginMainActivity. */
    static LoginMainActivity fromStartScreen() throws Exception {
        Host.bindStudyService();
        StartActivity start = start(StartActivity.class, null);
        // Moves past the splash.
        Host.idle(2500);
        click(start, R.id.guide_btn);
        return (LoginMainActivity) next(start);
    }

    /** Registers a user through the registration screen (code from the server's SMS stand-in), then logs out. */
    static String registerUser(ApiServer server, String phone, String password) throws Exception {
        RegisteActivity register = start(RegisteActivity.class, null);
        type(register, R.id.tv_phone, phone);
        click(register, R.id.btn_get_code);
        Host.waitFor(() -> server.lastCode(phone) != null);
        type(register, R.id.tv_password, password);
        type(register, R.id.tv_code, server.lastCode(phone));
        click(register, R.id.btn_register);
        Host.waitFor(register::isFinishing);
        // Consumes the intent the registration started, so a later next() does not follow it.
        shadowOf(register).getNextStartedActivity(); // 不填写资料
        String uid = PreferenceProvider.getUserPreference().getUserId();
        // The caller starts as a guest; the id was read before it was cleared.
        logOut();
        return uid;
    }

    /** Forgets the screens of the test that ended. */
    static void clear() {
        open.clear();
    }

    static void logOut() {
        PreferenceProvider.getUserPreference().clear();
        PreferenceProvider.getDefaultPreference().setLoggedIn(false);
    }
}
