/*
 * Covers login prompts raised from other screens. Each test opens a screen that needs a user,
 * follows its prompt to LoginMainActivity, and logs in by phone or with QQ against the local
 * ApiServer. It then checks that the asking screen shows data from the server: the nickname on the
 * main screen, the profile level and coins after settings, and the national rank on statistics.
 * The prompt helper also asserts that the hub was opened with isNeedLogin true and the expected
 * event code.
 */
package cn.syrelia.xueba.ui.login;

import static cn.syrelia.xueba.ui.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.setting.SettingActivity;
import cn.syrelia.xueba.ui.study.StatisticsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The login prompts of other screens open the hub with isNeedLogin and an event code; after the login that screen refreshes. */
@RunWith(RobolectricTestRunner.class)
public class LoginOnDemandTest {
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

    /**
     * The popup must already be showing from the caller's previous click; pressing its login
     * button must start the hub from the asking screen.
     */
    private static LoginMainActivity prompt(Activity asking, String eventCode) throws Exception {
        clickInPopup(R.id.btn_login);
        LoginMainActivity hub = (LoginMainActivity) next(asking);
        Intent intent = hub.getIntent();
        assertTrue(intent.getBooleanExtra("isNeedLogin", false));
        assertEquals(eventCode, intent.getStringExtra("eventBusCode"));
        return hub;
    }

    @Test
    public void mainScreenPromptThenPhoneLogin() throws Exception {
        registerUser(server, "13600136000", "secret1");
        Activity main = next(click(fromStartScreen(), R.id.btn_skip_login));
        // Before login, the name field shows the 点击登录 placeholder.
        assertEquals("点击登录", text(main, R.id.tv_user_name));
        click(main, R.id.img_head_photo);
        LoginMainActivity hub = prompt(main, "login_main");
        Activity login = next(click(hub, R.id.btn_login));
        type(login, R.id.tv_account, "13600136000");
        type(login, R.id.tv_password, "secret1");
        click(login, R.id.btn_login);
        // Finishing the login screen also closes the hub that was opened for it, and the main
        // screen, still alive underneath, then shows the account's nickname.
        Host.waitFor(login::isFinishing);
        assertTrue(hub.isFinishing());
        assertEquals("昵称", text(main, R.id.tv_user_name));
    }

    @Test
    public void settingsPromptThenFetchesTheProfile() throws Exception {
        Host.bindStudyService();
        SettingActivity settings = click(start(SettingActivity.class, null), R.id.r_user_setting);
        click(prompt(settings, "login_setting"), R.id.img_qq);
        // The profile fetch is awaited through the level preference, and the coins are checked
        // once the level has arrived.
        Host.waitFor(() -> "1".equals(PreferenceProvider.getUserPreference().getUserLevel()));
        assertEquals("0", PreferenceProvider.getUserPreference().getUserCoins());
    }

    @Test
    public void statisticsPromptThenShowsTheRank() throws Exception {
        Host.bindStudyService();
        StatisticsActivity statistics = click(start(StatisticsActivity.class, null), R.id.btn_my_achieve);
        // Without a login, the rank field stays empty and the achievement button opens the hub
        // directly instead of a popup.
        assertEquals("", text(statistics, R.id.tv_quanguo));
        LoginMainActivity hub = (LoginMainActivity) next(statistics);
        assertEquals("login_Statistic", hub.getIntent().getStringExtra("eventBusCode"));
        click(hub, R.id.img_qq);
        // The rank text is awaited on the statistics screen, which stayed open under the hub
        // throughout the login.
        Host.waitFor(() -> text(statistics, R.id.tv_quanguo).startsWith("昨天学习时长超过全国"));
    }
}
