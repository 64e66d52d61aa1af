/*
 * Tests the achievements screen against a local `ApiServer`. One test registers a user, sets a
 * profile, adds three days of study on the server, then opens the achievements screen from the
 * statistics screen's button and checks each text. The other opens the screen with no stored user
 * and checks a zero value.
 */
package cn.syrelia.xueba.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.study.StatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserAchieveInfoActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job: from the statistics screen a logged-in user opens the achievements, filled from the server; the head opens the profile. */
    @Test
    public void achievementsFromStatistics() throws Exception {
        ApiServer server = Host.startServer();
        UserSteps.register(server, "13800000004");
        String uid = PreferenceProvider.getUserPreference().getUserId();
        UserSteps.call(ApiConfig.changeInfoUrl, "uid", uid, "nickname", "小明", "signature", "好好学习");
        // 120 + 60 + 180 = 360 minutes, so the screen expects 6.0 hours in total, 360/3 = 2.0
        // hours a day and 360 coins.
        long[] minutes = {120, 60, 180}; // three days in a row: 6 hours, 2 a day
        for (int day = 0; day < 3; day++) {
            // Each session starts at 09:00 local time on the days 3, 2 and 1 days back, given in
            // epoch seconds. Three days in a row give a longest streak of 3 and a next target of
            // 7.
            long start = LocalDate.now().minusDays(3 - day).atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
            // The end time is the start plus the minutes in seconds.
            UserSteps.call(ApiConfig.addStudyUrl, "uid", uid, "starttime", "" + start, "endtime", "" + (start + minutes[day] * 60),
                    "truestudytime", "", "type", "1", "status", "1");
        }

        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // Waits until the three days of statistics have arrived before tapping, so the screen is
        // opened with the data loaded.
        Host.waitFor(() -> XBApplication.studyStatistics.size() == 3);
        statistics.findViewById(R.id.btn_my_achieve).performClick();
        // The achievements screen is built from the intent the button started, so it gets whatever
        // that intent carries.
        Intent next = shadowOf(statistics).getNextStartedActivity();
        UserAchieveInfoActivity activity = Robolectric.buildActivity(UserAchieveInfoActivity.class, next).setup().get();
        // The profile is filled in from the server asynchronously, so the test waits for the
        // nickname before checking the other texts.
        Host.waitFor(() -> text(activity, R.id.tv_user_name).equals("小明"));

        assertEquals("好好学习", text(activity, R.id.tv_user_sign));
        assertEquals("lv1", text(activity, R.id.tv_user_level));
        assertEquals("最长打卡记录3天", text(activity, R.id.tv_sign_in_record));
        assertEquals("下一目标7天", text(activity, R.id.tv_sign_in_target));
        assertEquals("学习累计6.0小时", text(activity, R.id.tv_learn_time_total));
        assertEquals("平均每天学习2.0小时", text(activity, R.id.tv_learn_time_avg));
        assertEquals("日均时长击败全国49%", text(activity, R.id.tv_percent_in_all));
        assertEquals("已累计360金币", text(activity, R.id.tv_coin));

        activity.findViewById(R.id.img_edit_user).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }

    /** With no user stored the screen shows its zero texts. */
    @Test
    public void withoutAUserShowsZeros() {
        UserAchieveInfoActivity activity = Robolectric.buildActivity(UserAchieveInfoActivity.class).setup().get();
        assertEquals("已累计0金币", text(activity, R.id.tv_coin));
    }
}
