/*
 * Tests the statistics screen against a local ApiServer that each test starts before the main
 * screen opens. open() clears the saved study records, taps the main screen's statistics entry,
 * and builds StatisticsActivity from the resulting intent with window focus. fetched() then waits
 * until the server's reply has been saved as records. The chart loads its bars in AsyncTasks, and
 * their executor is replaced with a PausedExecutorService, so each test decides when bars load
 * relative to the fetch. The tests check coins, the rank bucket for yesterday, bar heights per day
 * and per user, and where the achievements button leads.
 */
package cn.syrelia.xueba.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.StudyStatisticByDate;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.login.LoginMainActivity;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.main.MainScreen;
import cn.syrelia.xueba.ui.setting.SettingActivity;
import cn.syrelia.xueba.ui.user.UserAchieveInfoActivity;
import cn.syrelia.xueba.ui.widget.BarGraphView;
import cn.syrelia.xueba.ui.widget.XBBarLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.Collections;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;
    private MainActivity main;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        main = MainScreen.open();
    }

    /** Else the next test's app, starting before its own server, would take a token from this one. */
    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen from the main screen, its window focused. */
    private ActivityController<StatisticsActivity> open() {
        // Cleared so that fetched() waits for this screen's own reply and not for records left
        // from an earlier screen.
        PreferenceProvider.getUserPreference().setStudyRecords("");
        main.findViewById(R.id.l_tongji).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(StatisticsActivity.class, intent).setup().windowFocusChanged(true);
    }

    /** Waits for the screen's fetch from the server (saved as the study records). */
    private static void fetched() throws Exception {
        Host.waitFor(() -> !PreferenceProvider.getUserPreference().getStudyRecords().isEmpty());
    }

    private ActivityController<StatisticsActivity> statistics() throws Exception {
        ActivityController<StatisticsActivity> controller = open();
        fetched();
        return controller;
    }

    private static String text(StatisticsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the achievements button and returns the class of the activity it started.
     */
    private static Class<?> button(StatisticsActivity activity) throws ClassNotFoundException {
        activity.findViewById(R.id.btn_my_achieve).performClick();
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsCoinsChartAndRankThenOpensAchievements() throws Exception {
        String uid = MainScreen.login();
        PreferenceProvider.getUserPreference().setUserCoins("5");
        long midnight = MainScreen.midnight();
        MainScreen.record(midnight + 1000, 30, 0); // not uploaded yet: added to the server's coins
        MainScreen.record(midnight - DAY + 1000, 150, 1);
        // the server holds two hours studied two days ago
        long start = (midnight - 2 * DAY) / 1000 + 3600;
        MainScreen.post(ApiConfig.addStudyUrl, "uid", uid, "starttime", "" + start, "endtime", "" + (start + 7200),
                "type", "0", "status", "1");

        // the chart loads its bars in an AsyncTask: run those when told; the server answers after the layout
        PausedExecutorService background = new PausedExecutorService();
        // Set before open(), so the screen's AsyncTasks queue on the paused executor until runAll
        // is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<StatisticsActivity> controller;
        synchronized (server) {
            controller = open();
            // This first run loads the bars before any server reply; the second run after
            // fetched() loads them again from the fetched records.
            background.runAll();
        }
        fetched();
        background.runAll();
        Host.idle(0);
        StatisticsActivity activity = controller.get();
        assertEquals("当前金币35", text(activity, R.id.tv_my_coin));
        // Yesterday's 150 minutes is 2.5 hours, which lies between 2 and 4 hours, so the bucket is
        // 30-50%.
        assertEquals("昨天学习时长超过全国30-50%的人", text(activity, R.id.tv_quanguo));

        ViewGroup chart = (ViewGroup) activity.findViewById(R.id.bar_chart_view);
        // Pixel height that stands for ten hours; bar heights scale from it.
        float tenHours = ((BarGraphView) activity.findViewById(R.id.bar_line_view)).getValueHeight();
        assertTrue(tenHours > 0);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start * 1000);
        ViewGroup bar = (ViewGroup) chart.getChildAt(5); // the bars start 7 days ago
        assertEquals("" + day.get(Calendar.DAY_OF_MONTH), ((TextView) bar.findViewById(R.id.tv_date)).getText());
        // The two server hours give (int)(tenHours * 2 / 10); for example, tenHours = 500 gives
        // 100.
        assertEquals((int) (tenHours * 2 / 10), bar.findViewById(R.id.bar_view).getLayoutParams().height);

        // After the window is refocused the chart still has 8 bars: index 0 is seven days ago and
        // index 7 is today.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(8, chart.getChildCount());
        statistics();
        assertEquals(1, XBApplication.studyStatistics.size());
        assertEquals(UserAchieveInfoActivity.class, button(activity));
    }

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh executor.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    /** Runs the chart's bar loading (AsyncTask) and what it posts back. */
    private void loaded() {
        background.runAll();
        Host.idle(0);
    }

    /** The chart of a new screen, its bars loaded: they start 7 days ago. */
    private XBBarLinearLayout chart(boolean fetch) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        StatisticsActivity activity = open().get();
        // Skipped when no records are expected, since fetched() would wait for records that never
        // arrive.
        if (fetch) {
            fetched();
        }
        loaded();
        return activity.barChart;
    }

    private static int height(ViewGroup chart, int bar) {
        return ((ViewGroup) chart.getChildAt(bar)).findViewById(R.id.bar_view).getLayoutParams().height;
    }

    private static void studied(String uid, int daysAgo) throws Exception {
        // Two hours starting at 1 a.m., daysAgo days back, written straight to the server.
        long start = (MainScreen.midnight() - daysAgo * DAY) / 1000 + 3600;
        MainScreen.post(ApiConfig.addStudyUrl, "uid", uid, "starttime", "" + start, "endtime", "" + (start + 7200),
                "type", "0", "status", "1");
    }

    /** A's bars go with A's logout: a guest's chart is empty, B's shows B's days only. */
    @Test
    public void barsOfTheUserShownOnly() throws Exception {
        // User A studied two days ago, which is bar 5; after A logs out through the settings
        // popup, a guest's chart shows bar 5 empty.
        studied(MainScreen.login(), 2);
        assertTrue(height(chart(true), 5) > 0);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.l_change_quit).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.b_quit_account).performClick();
        assertEquals(0, height(chart(false), 5));

        // User B studied yesterday, so bar 6 rises while A's bar 5 stays at 0.
        studied(MainScreen.login(), 1);
        XBBarLinearLayout chart = chart(true);
        assertEquals(0, height(chart, 5));
        assertTrue(height(chart, 6) > 0);
        // new records replace the old: a day they lack drops to 0
        StudyStatisticByDate other = new StudyStatisticByDate();
        other.date = "19700101";
        chart.setRecords(Collections.singletonList(other));
        loaded();
        assertEquals(0, height(chart, 6));
    }

    /** Yesterday's hours: up to 2 give 20-30%, up to 4 give 30-50%, more give 50-100%. */
    @Test
    public void rankBucketsAndTheLoginButton() throws Exception {
        // Records add up over the loop: none gives 20-30%, 120 minutes (2 h) still gives 20-30%,
        // 150 minutes gives 30-50%, and 270 minutes (4.5 h) gives 50-100%.
        MainScreen.login();
        long yesterday = MainScreen.midnight() - 60000; // late in the day: it counts whole
        String[] buckets = {"20-30%", "20-30%", "30-50%", "50-100%"};
        int[] minutes = {0, 120, 30, 120};
        for (int i = 0; i < buckets.length; i++) {
            if (minutes[i] > 0) {
                // Each record starts a second later than the one before, so no two share a start
                // time.
                MainScreen.record(yesterday + i * 1000, minutes[i], 1);
            }
            assertEquals("昨天学习时长超过全国" + buckets[i] + "的人", text(statistics().get(), R.id.tv_quanguo));
        }

        // Once logged out, the screen shows 0 coins, and the achievements button sends the user to
        // login with this screen's event code.
        PreferenceProvider.getDefaultPreference().setLoggedIn(false);
        StatisticsActivity activity = statistics().get();
        assertEquals("当前金币0", text(activity, R.id.tv_my_coin));
        activity.findViewById(R.id.btn_my_achieve).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login_Statistic", login.getStringExtra("eventBusCode"));
    }
}
