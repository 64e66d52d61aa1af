/*
 * Covers entering the app as a guest. From LoginActivity's back-to-main button, or from the hub's
 * skip button, the app opens MainActivity and sets the skip-login flag without storing a user.
 * After that, a later StartActivity passes through the hub straight to main. When the hub was
 * opened as a login prompt (isNeedLogin plus an event code), the same skip button only closes it
 * and leaves the flag unset.
 */
package cn.syrelia.xueba.ui.login;

import static cn.syrelia.xueba.ui.login.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuestEntryTest {
    @After
    public void tearDown() {
        Screens.clear();
    }

    @Test
    public void guestFromLoginScreenThenLaterLaunchGoesStraightToMain() throws Exception {
        // The start screen leads to the hub, whose login button opens LoginActivity; that screen's
        // back-to-main button is the guest entry tested here.
        LoginActivity login = (LoginActivity) next(click(fromStartScreen(), R.id.btn_login));
        assertTrue(next(click(login, R.id.btn_back_2_main)) instanceof MainActivity);
        assertTrue(PreferenceProvider.getDefaultPreference().isSkipLogin());
        assertNull(PreferenceProvider.getUserPreference().getUser());

        StartActivity start = start(StartActivity.class, null);
        // 2500 ms of the looper clock lets the start screen move on by itself.
        Host.idle(2500);
        LoginMainActivity hub = (LoginMainActivity) next(start); // 不再显示引导页
        assertTrue(next(hub) instanceof MainActivity);
        // The hub finishes itself as it forwards to main.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void guestButtonOfTheLoginHub() throws Exception {
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), LoginMainActivity.class)
                .putExtra("isNeedLogin", true).putExtra("eventBusCode", "login_main");
        // With isNeedLogin set, skipping only closes the prompt: no next screen is started and no
        // guest flag is stored.
        LoginMainActivity prompt = click(start(LoginMainActivity.class, asked), R.id.btn_skip_login);
        assertTrue(prompt.isFinishing());
        assertNull(shadowOf(prompt).getNextStartedActivity());
        assertFalse(PreferenceProvider.getDefaultPreference().isSkipLogin());

        LoginMainActivity hub = click(start(LoginMainActivity.class, null), R.id.btn_skip_login);
        assertTrue(next(hub) instanceof MainActivity);
        assertTrue(PreferenceProvider.getDefaultPreference().isSkipLogin());
    }
}
