/*
 * Checks leaving an account and quitting the app. Logout, reached from settings or from the
 * profile screen, must finish that screen and start StartActivity, store user_guest as the user id
 * and clear the login flag. After that, the start screen opens the hub, which stays put. Quit must
 * end the process: a temporary SecurityManager turns the following System.exit into an exception
 * so the test JVM survives, and ShadowProcess confirms that killProcess ran.
 */
package cn.syrelia.xueba.ui.login;

import static cn.syrelia.xueba.ui.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.user.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutQuitTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        Screens.clear();
    }

    /** Logout clears the user, the login flag and the guest flag, so the next start shows the login hub. */
    private static void assertLoggedOutTo(Activity from) throws Exception {
        // Logout must start StartActivity from the screen it was triggered on and finish that
        // screen.
        Activity start = next(from);
        assertTrue(start instanceof StartActivity);
        assertTrue(from.isFinishing());
        assertEquals("user_guest", PreferenceProvider.getUserPreference().getUserId());
        assertFalse(PreferenceProvider.getDefaultPreference().isLoggedIn());
        // 2500 ms of the looper clock lets the start screen move on to the hub.
        Host.idle(2500);
        LoginMainActivity hub = (LoginMainActivity) next(start);
        // No next activity and a hub that is not finishing show that the hub waits for the user
        // instead of forwarding as it does for a guest.
        assertNull(shadowOf(hub).peekNextStartedActivity());
        assertFalse(hub.isFinishing());
    }

    @Test
    public void logoutFromSettingsAfterAGuestSessionAndALogin() throws Exception {
        registerUser(server, "13500135000", "secret1");
        // The account is first entered as a guest and then logged in from the main screen's popup
        // prompt, so the guest flag set here must also be gone after logout.
        Activity main = next(click(fromStartScreen(), R.id.btn_skip_login));
        click(main, R.id.img_head_photo);
        clickInPopup(R.id.btn_login);
        Activity login = next(click(next(main), R.id.btn_login));
        type(login, R.id.tv_account, "13500135000");
        type(login, R.id.tv_password, "secret1");
        click(login, R.id.btn_login);
        Host.waitFor(login::isFinishing);
        assertTrue(PreferenceProvider.getDefaultPreference().isLoggedIn());

        // The main screen survives the login, so its settings entry is used next.
        Activity settings = next(click(main, R.id.l_setting));
        click(settings, R.id.l_change_quit);
        clickInPopup(R.id.b_quit_account);
        assertLoggedOutTo(settings);
    }

    @Test
    public void logoutFromTheProfileScreen() throws Exception {
        Activity main = awaitNext(click(fromStartScreen(), R.id.img_qq));
        Activity settings = next(click(main, R.id.l_setting));
        Activity profile = next(click(settings, R.id.r_user_setting));
        assertTrue(profile instanceof UserInfoActivity);
        click(profile, R.id.btn_account_quit);
        clickInPopup(R.id.b_quit_account);
        assertLoggedOutTo(profile);
    }

    /** The host ends the process at killProcess; the test host records it and stops the System.exit that follows. */
    @SuppressWarnings("removal")
    private static void assertQuitEndsTheApp(int button) {
        SecurityManager previous = System.getSecurityManager();
        // Allowing every other permission keeps the rest of the click running under this manager;
        // only the exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exception from checkExit escapes the popup click, which shows that an exit was
            // attempted.
            assertThrows(SecurityException.class, () -> clickInPopup(button));
        } finally {
            // The previous manager is restored in finally, so exits work again even if the click
            // fails in some other way.
            System.setSecurityManager(previous);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Killed processes are cleared so that the second quit in the same test is checked afresh.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void quitFromSettingsAndFromTheProfileScreen() throws Exception {
        Activity main = awaitNext(click(fromStartScreen(), R.id.img_qq));
        Activity settings = next(click(main, R.id.l_setting));
        click(settings, R.id.l_change_quit);
        assertQuitEndsTheApp(R.id.b_quit_app);

        Activity profile = next(click(settings, R.id.r_user_setting));
        click(profile, R.id.btn_account_quit);
        assertQuitEndsTheApp(R.id.b_quit_app);
        // Quitting is not logging out: the login flag stays set.
        assertTrue(PreferenceProvider.getDefaultPreference().isLoggedIn());
    }
}
