/*
 * Walks through a password reset by SMS code against the local ApiServer. The code that was sent
 * is read back from the server, a wrong code is refused, and the right one changes the password;
 * after that the old password fails while the new one logs into the same account. With the server
 * stopped the reset reports failure, and cancel closes the reset screen.
 */
package cn.syrelia.xueba.ui.login;

import static cn.syrelia.xueba.ui.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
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

    @Test
    public void resetWithTheSmsCodeThenLoginWithTheNewPassword() throws Exception {
        String uid = registerUser(server, "13700137000", "old-pass");
        LoginMainActivity hub = fromStartScreen();
        Activity reset = next(click(hub, R.id.btn_reset_password));
        type(reset, R.id.tv_phone, "13700137000");
        click(reset, R.id.btn_get_code);
        // The code is sent asynchronously, so the test waits until the server has recorded one for
        // this number.
        Host.waitFor(() -> server.lastCode("13700137000") != null);
        String code = server.lastCode("13700137000");
        type(reset, R.id.tv_password, "new-pass");
        // This picks a code that is sure to differ from the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        type(reset, R.id.tv_code, code.equals("000000") ? "111111" : "000000");
        click(reset, R.id.btn_reset_password);
        awaitToast("验证码错误");
        assertFalse(reset.isFinishing());
        type(reset, R.id.tv_code, code);
        click(reset, R.id.btn_reset_password);
        // Success shows the prompt to log in again and closes the reset screen.
        awaitToast("修改密码成功，请重新登录");
        assertTrue(reset.isFinishing());

        // The hub stayed open under the reset screen and is reused for the login.
        Activity login = next(click(hub, R.id.btn_login));
        type(login, R.id.tv_account, "13700137000");
        type(login, R.id.tv_password, "old-pass");
        click(login, R.id.btn_login);
        awaitToast("手机号或密码错误");
        type(login, R.id.tv_password, "new-pass");
        click(login, R.id.btn_login);
        assertTrue(awaitNext(login) instanceof MainActivity);
        assertEquals(uid, PreferenceProvider.getUserPreference().getUserId());

        // without the server the reset says that it failed
        server.stop();
        // The earlier code is reused, but with no server to answer, the reset still fails.
        Activity again = next(click(hub, R.id.btn_reset_password));
        type(again, R.id.tv_phone, "13700137000");
        type(again, R.id.tv_password, "other-pass");
        type(again, R.id.tv_code, code);
        click(again, R.id.btn_reset_password);
        awaitToast("修改密码失败");
    }

    @Test
    public void cancelLeavesTheResetScreen() throws Exception {
        Activity reset = next(click(fromStartScreen(), R.id.btn_reset_password));
        // Cancel only finishes the reset screen; no request is made.
        click(reset, R.id.btn_reset_password_cancel);
        assertTrue(reset.isFinishing());
    }
}
