/*
 * Runs the registration screen as a user would, against a local API server that is started before
 * each test and stopped after it. One test goes from the start screen through registration and the
 * profile form to the main screen. On the way it checks that the get-code button counts down and
 * that a tap during the countdown issues no new code. The other test checks the refusals for an
 * empty phone, a malformed phone, an empty code and a wrong code. Screens keeps its open
 * controllers in a static list, so tearDown empties that list for the next test.
 */
package cn.syrelia.xueba.ui.login;

import static cn.syrelia.xueba.ui.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.user.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // The controller list in Screens is static, so without this a later test's next() would
        // still walk this test's controllers.
        Screens.clear();
    }

    /** The seconds that the get-code button counts down, as it shows them ("剩余(60s)"). */
    private static int secondsLeft(Activity register) {
        // replaceAll drops every non-digit so only the count is parsed; a label with no digits
        // would throw NumberFormatException, so callers first wait for the countdown label.
        return Integer.parseInt(text(register, R.id.btn_get_code).replaceAll("\\D", ""));
    }

    @Test
    public void registerThenCompleteProfileReachesMainScreen() throws Exception {
        Activity register = next(click(fromStartScreen(), R.id.btn_register));
        type(register, R.id.tv_phone, "13800138000");
        click(register, R.id.btn_get_code);
        Host.waitFor(() -> server.lastCode("13800138000") != null);
        // The code can reach the server before the label changes, so the label is awaited on its
        // own before secondsLeft parses it.
        Host.waitFor(() -> text(register, R.id.btn_get_code).startsWith("剩余("));
        int left = secondsLeft(register);
        // The countdown starts at 60 and may have run up to ten seconds while the test waited: 58
        // passes, 49 fails.
        assertTrue(left <= 60 && left > 50);
        String code = server.lastCode("13800138000");
        click(register, R.id.btn_get_code); // 倒计时中不再发送
        // A falling count shows the countdown survived the second tap, and the wait gives any
        // request from that tap time to reach the server.
        Host.waitFor(() -> secondsLeft(register) < left);
        assertEquals(code, server.lastCode("13800138000"));

        type(register, R.id.tv_password, "secret1");
        type(register, R.id.tv_code, code);
        click(register, R.id.btn_register);
        // awaitNext waits until the server's reply has started the next screen, then builds that
        // screen with its intent.
        Activity userInfo = awaitNext(register);
        assertTrue(userInfo instanceof UserInfoActivity);
        assertTrue(userInfo.getIntent().getBooleanExtra("isNeedLogin", false));
        String uid = PreferenceProvider.getUserPreference().getUserId();
        assertNotEquals("user_guest", uid);
        assertTrue(PreferenceProvider.getDefaultPreference().isLoggedIn());
        // The stored password must not be the typed text.
        assertNotEquals("secret1", PreferenceProvider.getUserPreference().getUserPassword());

        type(userInfo, R.id.et_nickname, "小明");
        type(userInfo, R.id.et_sign, "好好学习");
        click(userInfo, R.id.btn_save);
        Activity main = awaitNext(userInfo);
        assertTrue(main instanceof MainActivity);
        assertEquals("小明", text(main, R.id.tv_user_name));
    }

    @Test
    public void registrationChecksPhoneCodeAndTheServersCode() throws Exception {
        Activity register = start(RegisteActivity.class, null);
        click(register, R.id.btn_get_code);
        awaitToast("手机号不能为空");
        type(register, R.id.tv_phone, "1380013");
        click(register, R.id.btn_get_code);
        awaitToast("手机号格式不对");
        type(register, R.id.tv_phone, "13900139000");
        type(register, R.id.tv_password, "secret1");
        click(register, R.id.btn_register);
        awaitToast("验证码不能为空");

        click(register, R.id.btn_get_code);
        Host.waitFor(() -> server.lastCode("13900139000") != null);
        // Chooses a code that surely differs from the server's: "000000", unless the server issued
        // exactly that, then "111111".
        type(register, R.id.tv_code, server.lastCode("13900139000").equals("000000") ? "111111" : "000000");
        click(register, R.id.btn_register);
        awaitToast("验证码错误");
        // A refused code keeps the screen open and leaves the user logged out.
        assertFalse(register.isFinishing());
        assertFalse(PreferenceProvider.getDefaultPreference().isLoggedIn());
    }
}
