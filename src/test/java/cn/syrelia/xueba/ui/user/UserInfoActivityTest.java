/*
 * Tests profile editing against a local `ApiServer`, with `HostMedia` installed so the rest-ring
 * picker lists three sounds. Each test starts its own server in `setUp` and stops it in
 * `tearDown`. `profile()` reads the server's stored profile as text, and the tests check it for
 * substrings. One test edits the profile right after registration and goes on to the main screen;
 * the other opens the screen from the achievements screen with a stored habit and ring, and checks
 * that empty fields are refused.
 */
package cn.syrelia.xueba.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.main.MainScreen;
import cn.syrelia.xueba.ui.widget.XBSpinnerButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Editing the profile: nickname, signature, study habit and rest ring, saved through changeInfoUrl. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // This also clears `HostMedia`'s photos, so each test starts with none.
        HostMedia.install();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String profile() {
        return server.profileOf(PreferenceProvider.getUserPreference().getUserId());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets both fields, even when empty, before tapping save, so the checks on empty input can be
     * exercised.
     */
    private void save(UserInfoActivity activity, String nickname, String signature) {
        ((EditText) activity.findViewById(R.id.et_nickname)).setText(nickname);
        ((EditText) activity.findViewById(R.id.et_sign)).setText(signature);
        activity.findViewById(R.id.btn_save).performClick();
    }

    /** Job: after registration, fill in the profile, pick the habit and a host ringtone, save, go on to the main screen. */
    @Test
    public void editProfileAfterRegistration() throws Exception {
        // Registration's next screen is `UserInfoActivity`; its back button is hidden in this case
        // and shown when the screen is opened from the achievements screen.
        Intent next = UserSteps.register(server, "13800000001");
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.img_back_btn).getVisibility());

        XBSpinnerButton habit = (XBSpinnerButton) activity.findViewById(R.id.sp_study_habit);
        habit.performClick();
        // Choosing night is sent as `favorite_zxtime` "2" and stored as learn habit 2.
        habit.getPopupWindow().getContentView().findViewById(R.id.tv_night).performClick();
        activity.findViewById(R.id.tv_rest_alert).performClick();
        // The ring picker is the latest popup the application has shown.
        PopupWindow ring = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) ring.getContentView().findViewById(R.id.list_ring);
        // Runs the queued layout so the list reports its rows before one is tapped.
        Host.idle(0); // the popup's list is laid out before a user taps a row
        assertEquals(HostMedia.RINGTONES.length, list.getCount());
        // Position 1 is "Chime", the second entry of `RINGTONES`, and that position is what ends
        // up stored as the alert ring.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ring.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("Chime", ((TextView) activity.findViewById(R.id.tv_rest_alert)).getText().toString());

        save(activity, "小明", "好好学习");
        Intent[] main = new Intent[1];
        // A one-element array lets the lambda keep the intent it found.
        Host.waitFor(() -> (main[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // Saving after registration opens the main screen and finishes this one.
        assertTrue(activity.isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        // Waits for the level, which arrives from the server after the screen is built.
        Host.waitFor(() -> "lv1".equals(text(home, R.id.tv_user_level))); // the level comes from the server
        assertEquals("小明", text(home, R.id.tv_user_name));
        assertTrue(profile(), profile().contains("\"nickname\":\"小明\",\"signature\":\"好好学习\""));
        assertTrue(profile(), profile().contains("\"rest_ring\":\"Chime\",\"favorite_zxtime\":\"2\""));
        // StudyService plays the ring at this cursor position.
        assertEquals(1, PreferenceProvider.getSettingPreference().getAlertRing());
        assertEquals(2, PreferenceProvider.getUserPreference().getLearnHabit());
    }

    /** The stored habit and ring are shown again and sent unchanged; both fields must be filled to save. */
    @Test
    public void storedHabitAndRingAreShownAndSent() throws Exception {
        UserSteps.register(server, "13800000002");
        // Habit 1 is shown as 下午, and ring 2 is shown by its stored name Ding.
        PreferenceProvider.getUserPreference().setLearnHabit(1);
        PreferenceProvider.getSettingPreference().setAlertRing(2);
        PreferenceProvider.getSettingPreference().setAlertRingName("Ding");
        MainActivity main = MainScreen.open();
        // The edit button on the achievements screen starts the `UserInfoActivity` used below.
        UserAchieveInfoActivity achievements = Robolectric.buildActivity(UserAchieveInfoActivity.class).setup().get();
        achievements.findViewById(R.id.img_edit_user).performClick();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(achievements).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_back_btn).getVisibility());
        assertEquals("下午", ((TextView) activity.findViewById(R.id.sp_study_habit)).getText().toString());
        assertEquals("Ding", ((TextView) activity.findViewById(R.id.tv_rest_alert)).getText().toString());

        // An empty nickname and then an empty signature each stop the save with a toast; only the
        // third call reaches the server.
        save(activity, "", "誓言");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        save(activity, "阿强", "");
        assertEquals("请写下你的誓言", ShadowToast.getTextOfLatestToast());
        save(activity, "阿强", "誓言");
        Host.waitFor(() -> "更新用户信息成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(profile(), profile().contains("\"nickname\":\"阿强\""));
        // back on 我的成就 and the main screen, the new nickname shows
        assertEquals("阿强", text(achievements, R.id.tv_user_name));
        assertEquals("阿强", text(main, R.id.tv_user_name));
        // The habit and ring that were not touched go to the server as stored: Ding and "1".
        assertTrue(profile(), profile().contains("\"rest_ring\":\"Ding\",\"favorite_zxtime\":\"1\""));
        // Saving when not coming from registration keeps the screen open.
        assertFalse(activity.isFinishing());
    }
}
