/*
 * Exercises login against a local ApiServer that setUp starts fresh for each test and tearDown
 * stops. The cases are phone and password, with checks made both in the app and on the server; QQ,
 * Sina and WeChat sign-in, each creating one account per type and finding it again; a token
 * refresh after the server forgets the key; and a non-JSON reply. Results are read from the user
 * and default preferences, from the activity started next, and from toasts, which awaitToast and
 * awaitNext wait for because the replies arrive asynchronously.
 */
package cn.syrelia.xueba.ui.login;

import static cn.syrelia.xueba.ui.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
    public void loginWithPhoneAndPassword() throws Exception {
        // registerUser returns the new account's id, which is compared with the id the app stores
        // after login.
        String uid = registerUser(server, "13800138001", "secret1");
        Activity login = next(click(fromStartScreen(), R.id.btn_login));
        type(login, R.id.tv_account, "13800138001");
        type(login, R.id.tv_password, "secret1");
        click(login, R.id.btn_login);
        assertTrue(awaitNext(login) instanceof MainActivity);
        assertEquals(uid, PreferenceProvider.getUserPreference().getUserId());
        assertEquals("13800138001", PreferenceProvider.getUserPreference().getUserTel());
        // After a successful login, the stored password is empty.
        assertEquals("", PreferenceProvider.getUserPreference().getUserPassword());
        assertTrue(PreferenceProvider.getDefaultPreference().isLoggedIn());
    }

    @Test
    public void loginChecksPhoneAndPasswordBeforeAndOnTheServer() throws Exception {
        registerUser(server, "13800138002", "secret1");
        LoginActivity login = start(LoginActivity.class, null);
        // Each click stops at the first check that fails, in this order: empty phone, malformed
        // phone, empty password, and finally the server rejecting a wrong password.
        click(login, R.id.btn_login);
        awaitToast("手机号不能为空");
        // A ten-digit number starting with 2 is rejected as malformed before any request is made.
        type(login, R.id.tv_account, "2380013800");
        click(login, R.id.btn_login);
        awaitToast("手机号格式不对");
        type(login, R.id.tv_account, "13800138002");
        click(login, R.id.btn_login);
        awaitToast("密码不能为空");
        type(login, R.id.tv_password, "wrong");
        click(login, R.id.btn_login);
        awaitToast("手机号或密码错误");
        // A rejected login keeps the screen open and sets no login flag.
        assertFalse(login.isFinishing());
        assertFalse(PreferenceProvider.getDefaultPreference().isLoggedIn());
    }

    /** QQ and Sina answer through the sign-in service's listener, WeChat through WXEntryActivity. */
    @Test
    public void thirdPartyLoginFindsOrCreatesTheAccountPerType() throws Exception {
        LoginMainActivity hub = fromStartScreen();
        assertTrue(awaitNext(click(hub, R.id.img_qq)) instanceof MainActivity);
        String qq = PreferenceProvider.getUserPreference().getUserId();
        // The server records the account type of each sign-in; as asserted here, QQ is 1, Sina is
        // 2 and WeChat is 3.
        assertEquals("1", server.accountType(qq));
        assertTrue(PreferenceProvider.getDefaultPreference().isLoggedIn());

        // Signing in with QQ again after logging out must reach the same user id instead of
        // creating a second account.
        logOut();
        hub = start(LoginMainActivity.class, null);
        awaitNext(click(hub, R.id.img_qq));
        assertEquals(qq, PreferenceProvider.getUserPreference().getUserId());

        logOut();
        hub = start(LoginMainActivity.class, null);
        awaitNext(click(hub, R.id.img_xinlang));
        String sina = PreferenceProvider.getUserPreference().getUserId();
        assertEquals("2", server.accountType(sina));

        logOut();
        hub = start(LoginMainActivity.class, null);
        // WeChat opens WXEntryActivity, which finishes at once; the hub then moves on to main by
        // itself.
        Activity wx = awaitNext(click(hub, R.id.img_weixin));
        assertTrue(wx instanceof WXEntryActivity);
        assertTrue(wx.isFinishing());
        assertTrue(awaitNext(hub) instanceof MainActivity);
        String weixin = PreferenceProvider.getUserPreference().getUserId();
        assertEquals("3", server.accountType(weixin));
        assertTrue(PreferenceProvider.getDefaultPreference().isLoggedIn());
    }

    /** A key the server does not know (it restarted) is answered with 30001; the app fetches a new token for the next try. */
    @Test
    public void tokenRefreshOnAnUnknownKey() throws Exception {
        LoginMainActivity hub = fromStartScreen();
        awaitNext(click(hub, R.id.img_qq));
        // The key saved at login is kept so that its replacement can be detected later.
        String key = PreferenceProvider.getDefaultPreference().getTokenKey();
        // A restarted server no longer knows the keys it issued before.
        server.stop();
        server = Host.startServer();
        logOut();

        hub = click(start(LoginMainActivity.class, null), R.id.img_qq);
        // The first try fails with the token toast and leaves the app logged out, but a new key is
        // fetched meanwhile, so the second click logs in.
        awaitToast("token无效");
        Host.waitFor(() -> !key.equals(PreferenceProvider.getDefaultPreference().getTokenKey()));
        assertFalse(PreferenceProvider.getDefaultPreference().isLoggedIn());
        assertTrue(awaitNext(click(hub, R.id.img_qq)) instanceof MainActivity);
    }

    /** A page in place of the server's JSON (a portal's or proxy's) fails the login; the token's reply too. */
    @Test
    public void aPageInPlaceOfJsonFailsTheLogin() throws Exception {
        String page = "<html>portal</html>";
        // A one-element array lets the handler lambda read a reply that the test changes later.
        String[] reply = {"{\"code\":30001,\"info\":\"token无效\"}"};
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            // The /oauth/token path always gets the page; every other path gets reply[0], which is
            // first a JSON error and later the page too.
            ex.getResponseBody().write((ex.getRequestURI().getPath().equals("/oauth/token") ? page : reply[0]).getBytes("UTF-8"));
            ex.close();
        });
        portal.start();
        try {
            ApiConfig.setBaseUrl("http://127.0.0.1:" + portal.getAddress().getPort() + "/");
            // A token stamped with the current time in seconds lets the first click send the login
            // request itself, which meets the JSON error.
            PreferenceProvider.getDefaultPreference().setToken("t");
            PreferenceProvider.getDefaultPreference().setLastTokenTime(System.currentTimeMillis() / 1000);
            LoginActivity login = start(LoginActivity.class, null);
            type(login, R.id.tv_account, "13800138001");
            type(login, R.id.tv_password, "secret1");
            click(login, R.id.btn_login);
            awaitToast("token无效");
            // Now the login reply is also a page, and the app reports that as 登录失败.
            reply[0] = page;
            click(login, R.id.btn_login);
            awaitToast("登录失败");
            // With the toast record reset and no saved token, the app must ask /oauth/token first;
            // that page reply also ends in 登录失败.
            ShadowToast.reset();
            PreferenceProvider.getDefaultPreference().setToken("");
            click(login, R.id.btn_login);
            awaitToast("登录失败");
        } finally {
            portal.stop(0);
        }
    }
}
