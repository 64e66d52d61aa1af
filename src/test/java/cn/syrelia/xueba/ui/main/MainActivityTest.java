/*
 * Tests MainActivity's header, its entries and its custom-study popup under Robolectric.
 * MainScreen.open turns the alert sound off before it builds the activity. The helpers click a
 * view and then read the intent it started from the activity's shadow. The first test starts a
 * local server partway through to create a user, a profile and one study round, then posts the
 * login event that makes the header reload. The second test feeds refused inputs to the set-up
 * popup, then checks the StudyMode that each accepted choice puts in its intent.
 */
package cn.syrelia.xueba.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.ui.login.LoginMainActivity;
import cn.syrelia.xueba.ui.setting.SettingActivity;
import cn.syrelia.xueba.ui.story.StoryMapActivity2;
import cn.syrelia.xueba.ui.study.DefaultStudyActivity;
import cn.syrelia.xueba.ui.study.StatisticsActivity;
import cn.syrelia.xueba.ui.study.StudyActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees only its own
     * click's screen; a click that starts nothing gives a null intent and a NullPointerException.
     */
    private static Class<?> opened(MainActivity main, int id) throws ClassNotFoundException {
        main.findViewById(id).performClick();
        return Class.forName(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheUserAndOpensItsEntries() throws Exception {
        MainActivity main = MainScreen.open();
        assertEquals("点击登录", text(main, R.id.tv_user_name));
        main.findViewById(R.id.img_head_photo).performClick();
        assertTrue(main.loginPopup.isShowing());
        main.loginPopup.getContentView().findViewById(R.id.btn_login).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isNeedLogin", false));
        // Tapping login in the popup also closes the popup.
        assertFalse(main.loginPopup.isShowing());

        // the login screens keep the user id and post the event back: the header shows the server's profile
        ApiServer server = Host.startServer();
        // login registers a new account named "wx" plus nanoTime, so each run gets a fresh user,
        // then stores its uid and the logged-in flag.
        String uid = MainScreen.login();
        MainScreen.post(ApiConfig.changeInfoUrl, "uid", uid, "nickname", "小明", "signature", "好好学习");
        // The value is in seconds, one hour after local midnight, so the 42-minute round falls
        // within today: if midnight is 0 s, the round runs from 3600 to 6120.
        long start = MainScreen.midnight() / 1000 + 3600;
        MainScreen.post(ApiConfig.addStudyUrl, "uid", uid, "starttime", "" + start, "endtime", "" + (start + 42 * 60),
                "type", "0", "status", "1");
        EventBus.getDefault().post(new NamedParams("login_MainActivity"));
        Host.waitFor(() -> text(main, R.id.tv_user_name).equals("小明"));
        assertEquals("lv1", text(main, R.id.tv_user_level));
        // The coin count the test expects equals the 42 minutes of the single recorded round.
        assertEquals("42", text(main, R.id.tv_coin));
        // The entries below only start local activities, so the server is stopped first.
        server.stop();

        assertEquals(StoryMapActivity2.class, opened(main, R.id.l_mode_story));
        assertEquals(StatisticsActivity.class, opened(main, R.id.l_tongji));
        assertEquals(SettingActivity.class, opened(main, R.id.l_setting));
        // The custom entry opens the mode popup instead of starting a screen.
        main.findViewById(R.id.l_mode_customer).performClick();
        assertTrue(main.modePopup.isShowing());
    }

    /** The set-up checks in their order, then each choice of the main screen opens its study screen. */
    @Test
    public void customStudyChecksItsFieldsThenStartsInEachMode() {
        MainActivity main = MainScreen.open();
        View popup = MainScreen.setUpPopup(main, -1);
        // Each row holds study, rest, cycles and the expected toast, in the order the checks run:
        // empty fields, study under 3, more than 5 cycles, then rest under 1.
        String[][] refused = {
                {"", "5", "1", "请输入学习时间"},
                {"25", "", "1", "请输入休息时间"},
                {"25", "5", "", "请输入周期"},
                {"2", "5", "1", "骚年学习时间小于3分钟你能学什么啊"},
                {"3", "5", "6", "骚年,这么多周期，你会累坏的,不要超过5个周期啊"},
                {"3", "0", "1", "骚年,休息时间不能少于1分钟啊"},
        };
        for (String[] entry : refused) {
            // A refused entry starts nothing, so confirm returns null and the popup stays up.
            assertNull(MainScreen.confirm(main, popup, entry[0], entry[1], entry[2], false));
            assertEquals(entry[3], ShadowToast.getTextOfLatestToast());
            assertTrue(main.studySetPopup.isShowing());
        }
        // no rest is needed without cycles; the start button studies in DefaultStudyActivity
        Intent started = MainScreen.confirm(main, popup, "3", "0", "0", true);
        assertFalse(main.studySetPopup.isShowing());
        assertEquals(DefaultStudyActivity.class.getName(), started.getComponent().getClassName());
        StudyMode mode = (StudyMode) started.getSerializableExtra("StudyMode");
        assertEquals(StudyMode.MODE_DEFAULT, mode.mode);
        assertEquals(3, mode.period);
        assertEquals(0, mode.restCount);
        assertEquals(1, mode.isResolve);

        // setUpPopup clicks the mode list's child at index choice, so these constants also act as
        // list positions.
        for (int choice : new int[] {StudyMode.MODE_TOMATO, StudyMode.MODE_MBA, StudyMode.MODE_WORD}) {
            started = MainScreen.startStudy(main, choice, "45", "10", "5", false);
            assertEquals(StudyActivity.class.getName(), started.getComponent().getClassName());
            mode = (StudyMode) started.getSerializableExtra("StudyMode");
            assertEquals(choice, mode.mode);
            assertEquals(45, mode.period);
            assertEquals(10, mode.restPeroid);
            assertEquals(5, mode.restCount);
            assertEquals(0, mode.isResolve);
            assertFalse(main.modePopup.isShowing());
        }
    }
}
