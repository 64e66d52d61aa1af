/*
 * Tests the study screens that the main screen opens, with the bound study service's timer
 * advanced by `Host.idle`. `setUp` binds the service and opens the main screen. `study()` builds a
 * `StudyActivity` from the intent that `MainScreen.startStudy` fills in, and keeps its controller
 * so tests can drive the lifecycle. `studiedFor` moves the current round's start time back, so
 * saved records span the time the test pretends has passed. Each test then checks screen texts,
 * the service's numeric status, toasts, notifications and the records in the local database.
 */
package cn.syrelia.xueba.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.IService;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.ui.login.StartActivity;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.main.MainScreen;
import cn.syrelia.xueba.utils.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ApiServer;

/** The study screens from the main screen, with the real StudyService ticking on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
public class StudySessionTest {
    /**
     * Application context, used to reach the notification manager, the package manager and the
     * database.
     */
    private Context app;
    private MainActivity main;

    /**
     * Each test begins with the service bound and the main screen open; `study()` needs `main` to
     * build its start intent.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.bindStudyService();
        main = MainScreen.open();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The tests compare this service's status as plain numbers: 2 while a round runs, 6 to 8 for
     * the word phases, 9 for rest, and 3 once the session has ended.
     */
    private static IService service() {
        return XBApplication.getInstance().service;
    }

    /**
     * Each `study()` call overwrites this, so lifecycle steps act only on the most recent
     * `StudyActivity`.
     */
    private ActivityController<StudyActivity> controller;

    /**
     * The mode, minutes, rest and cycles are passed as text, as the main screen's form takes them;
     * `resolve` decides whether quitting asks first and ends through a share. `setup()` runs the
     * activity through create, start and resume.
     */
    private StudyActivity study(int mode, String minutes, String rest, String cycles, boolean resolve) {
        Intent intent = MainScreen.startStudy(main, mode, minutes, rest, cycles, resolve);
        controller = Robolectric.buildActivity(StudyActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Sends only the key-down event of the back key.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The service dates records by the wall clock, which Robolectric leaves running: date the round back. */
    private static void studiedFor(long millis) throws Exception {
        // Subtracting from `startTime` ages the round; for example, `studiedFor(180000)` on a
        // 3-minute round lets its record span at least 180000 ms.
        service().getCurrentStudy().startTime -= millis;
    }

    /** The latest notification's text; a tap on it opens the app. */
    private String notificationText() {
        // Reads every notification posted so far and takes the last one in the list as the latest.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        Notification latest = shown.get(shown.size() - 1);
        // Checks that tapping the notification targets `StartActivity` before returning its text.
        assertEquals(StartActivity.class.getName(),
                shadowOf(latest.contentIntent).getSavedIntent().getComponent().getClassName());
        return latest.extras.getString(Notification.EXTRA_TEXT);
    }

    private List<StudyTime> records() {
        // Records the database returns for the past week; the tests check their count, `status`,
        // `isUpload` and time span.
        return DbManager.getInstance(app).findLastWeekStudyTimes();
    }

    @Test
    public void runningSessionCountsTimeAndEfficiency() throws Exception {
        // One record of 30 minutes just after today's midnight and one of 40 minutes three days
        // earlier: 70/7 gives a 10 minute week average, and today shows 30 minutes.
        MainScreen.record(MainScreen.midnight() + 1000, 30, 1);
        MainScreen.record(MainScreen.midnight() - 3 * 86400000L, 40, 1);
        StudyActivity study = study(StudyMode.MODE_TOMATO, "3", "1", "0", false);
        assertEquals("七天平均时长10min", text(study, R.id.tv_week_avg));
        assertEquals("今日已学30min", text(study, R.id.tv_today_time));

        // 65 of the 180 seconds pass: the remaining time is 180 − 65 = 115 s, shown as `01:55`,
        // and tapping switches to elapsed time, `01:05`.
        Host.idle(65000);
        assertEquals("01:55", text(study, R.id.tv_time));
        assertEquals("剩余时间", text(study, R.id.tv_time_label));
        study.findViewById(R.id.tv_time).performClick();
        assertEquals("01:05", text(study, R.id.tv_time));
        assertEquals("学习中", text(study, R.id.tv_time_label));
        assertEquals("今日已学31min", text(study, R.id.tv_today_time));
        // still: +3 below 60, then +1 up to 80, every 6 seconds
        assertEquals("72%", text(study, R.id.tv_efficiency));
        // A shake of 30 takes 3 points off the efficiency, from 72% to 69%.
        MainScreen.shake(30);
        assertEquals("69%", text(study, R.id.tv_efficiency));

        // The home-key broadcast followed by pause and stop stands for leaving through the home
        // key; the efficiency then drops to 0% while the app is away.
        study.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        controller.pause().stop();
        Host.idle(12000);
        assertEquals("0%", text(study, R.id.tv_efficiency));
        controller.restart().start().resume();
        Host.idle(6000);
        assertEquals("5%", text(study, R.id.tv_efficiency));
        // The elapsed time keeps counting through the absence: 65 + 12 + 6 = 83 s, shown as
        // `01:23`.
        assertEquals("01:23", text(study, R.id.tv_time));
    }

    @Test
    public void wordModeRunsItsThreePhasesThenRests() throws Exception {
        // Word mode with 3 minutes of study, 1 minute of rest and 1 cycle; status 6 marks its
        // first phase.
        StudyActivity study = study(StudyMode.MODE_WORD, "3", "1", "1", false);
        studiedFor(180000);
        assertEquals(6, service().getStudyStatus());
        // phases of 10/15, 3/15 and 2/15 of the period: 120, 36 and 24 seconds
        Host.idle(120000);
        assertTrue(study.wordPopup.isShowing());
        // While the word popup is showing, time stops: the status stays 6 and the service holds at
        // 120 seconds until next is tapped.
        Host.idle(10000);
        assertEquals(6, service().getStudyStatus());
        assertEquals(120, service().getTimeSecond());
        study.wordPopup.getContentView().findViewById(R.id.img_next).performClick();
        assertFalse(study.wordPopup.isShowing());
        assertEquals(7, service().getStudyStatus());
        Host.idle(36000);
        assertTrue(study.wordPopup.isShowing());
        study.wordPopup.getContentView().findViewById(R.id.img_next).performClick();
        assertEquals(8, service().getStudyStatus());
        Host.idle(24000);
        assertEquals(9, service().getStudyStatus());
        // Only at rest (status 9) does the round's single record appear.
        assertEquals(1, records().size());
        // one record for the whole round, from step 1 on
        assertTrue(records().get(0).endTime - records().get(0).startTime >= 180000);
        // One second into the 60-second rest the clock shows `00:59`; when the rest ends, the
        // second round starts at status 6 with `currentCount` 1.
        Host.idle(1000);
        assertEquals("00:59", text(study, R.id.tv_time));
        Host.idle(59000);
        assertEquals(6, service().getStudyStatus());
        assertEquals(1, service().getCurrentStudy().currentCount);
    }

    @Test
    public void roundsRestThenFinishWithTheResult() throws Exception {
        ApiServer server = Host.startServer();
        String uid = MainScreen.login();
        // One cycle with one minute of rest gives two 3-minute rounds: 6 minutes today and a study
        // time of 6 on the server.
        StudyActivity study = study(StudyMode.MODE_TOMATO, "3", "1", "1", false);
        studiedFor(180000);
        // Finishing before the round is over is refused with a toast.
        study.findViewById(R.id.btn_finish).performClick();
        assertEquals("任务还没有完成", ShadowToast.getTextOfLatestToast());

        Host.idle(180000);
        assertEquals(9, service().getStudyStatus());
        assertEquals("休息", ShadowToast.getTextOfLatestToast());
        assertEquals("骚年，注意休息，别学傻啦", notificationText());
        assertEquals("今日已学3min", text(study, R.id.tv_today_time));
        assertEquals(1, records().get(0).status);
        // Uploading runs in the background, so the test waits for `isUpload` rather than asserting
        // it at once.
        Host.waitFor(() -> records().get(0).isUpload == 1);

        Host.idle(60000);
        assertEquals(2, service().getStudyStatus());
        studiedFor(180000);
        Host.idle(180000);
        assertEquals(3, service().getStudyStatus());
        assertEquals("完成任务", text(study, R.id.tv_time_label));
        assertEquals("今日已学6min", text(study, R.id.tv_today_time));
        assertEquals("骚年，任务已经完成，可以放松一下了", notificationText());
        Host.waitFor(() -> records().size() == 2 && records().get(1).isUpload == 1);
        String days = MainScreen.post(ApiConfig.getStudyUrl, "uid", uid).getStringField("info");
        assertTrue(days, days.contains("\"studytime\":6"));

        // The result for the two rounds is 2 coins and 6 experience; confirming closes the screen.
        study.findViewById(R.id.btn_finish).performClick();
        View result = study.resultPopup.getContentView();
        assertEquals("2", ((TextView) result.findViewById(R.id.tv_study_coin)).getText().toString());
        assertEquals("6", ((TextView) result.findViewById(R.id.tv_study_exp)).getText().toString());
        result.findViewById(R.id.btn_confirm).performClick();
        assertTrue(study.isFinishing());
        server.stop();
    }

    /** Quitting without resolve stops at once; the record is kept only from 60 seconds on. */
    @Test
    public void quitWithoutResolveKeepsAMinuteOrMore() throws Exception {
        // The 50 seconds moved back are under the 60 seconds a record needs, so quitting leaves
        // the status at 3 and nothing saved; the second session, aged 60 s, is kept with status 3.
        StudyActivity study = study(StudyMode.MODE_MBA, "3", "1", "0", false);
        Host.idle(30000);
        studiedFor(50000);
        study.findViewById(R.id.btn_abandon).performClick();
        assertTrue(study.isFinishing());
        assertEquals(3, service().getStudyStatus());
        assertTrue(records().isEmpty());

        study = study(StudyMode.MODE_MBA, "3", "1", "0", false);
        studiedFor(60000);
        back(study);
        assertTrue(study.isFinishing());
        assertEquals(3, records().get(0).status);
    }

    @Test
    public void quitWithResolveAsksThenEndsThroughTheShare() throws Exception {
        // Runs once without and once with the WeChat package installed, since the share toast
        // depends on it.
        for (boolean wechat : new boolean[] {false, true}) {
            if (wechat) {
                PackageInfo weixin = new PackageInfo();
                weixin.packageName = "com.tencent.mm";
                shadowOf(app.getPackageManager()).installPackage(weixin);
            }
            StudyActivity study = study(StudyMode.MODE_TOMATO, "3", "1", "0", true);
            // A resolve session stores a study event, and it is gone once the session ends through
            // the share.
            assertNotNull(DbManager.getInstance(app).findLatestStudyEvent());
            study.findViewById(R.id.btn_abandon).performClick();
            // Cancelling the quit popup keeps the round running at status 2.
            study.quitPopup.getContentView().findViewById(R.id.btn_cancle).performClick();
            assertFalse(study.quitPopup.isShowing());
            assertEquals(2, service().getStudyStatus());

            back(study);
            study.quitPopup.getContentView().findViewById(R.id.btn_confirm).performClick();
            assertFalse(study.quitPopup.isShowing());
            study.sharePopup.getContentView().findViewById(R.id.btn_confirm).performClick();
            // Idling for zero time runs the posted tasks, so the share's result toast is shown
            // before it is read.
            Host.idle(0);
            assertEquals(wechat ? "WEIXIN_CIRCLE 分享成功啦" : "您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
            assertEquals(3, service().getStudyStatus());
            assertTrue(study.isFinishing());
            assertNull(DbManager.getInstance(app).findLatestStudyEvent());
            // Destroys the activity so the next pass starts from a fresh one.
            controller.pause().stop().destroy();
        }
    }

    /** The start button's screen: Tang Seng's tips, the time toggle, and no quitting with resolve. */
    @Test
    public void defaultStudyRefusesToQuitWithResolve() throws Exception {
        // Mode −1 is the start button's screen, here with resolve, 3 minutes and no rest or
        // cycles.
        DefaultStudyActivity study = Robolectric.buildActivity(DefaultStudyActivity.class,
                MainScreen.startStudy(main, -1, "3", "0", "0", true)).setup().get();
        study.findViewById(R.id.img_study_tangseng).performClick();
        assertEquals(View.VISIBLE, study.findViewById(R.id.tv_dialog).getVisibility());
        assertEquals(study.getString(R.string.tangseng_dialog1), text(study, R.id.tv_dialog));
        // After 5 s the remaining time is 180 − 5 = 175 s, shown as `02:55`; tapping the time line
        // switches to elapsed time, `00:05`.
        Host.idle(5000);
        assertEquals("02:55", text(study, R.id.tv_time));
        study.findViewById(R.id.l_time_line).performClick();
        assertEquals("00:05", text(study, R.id.tv_time));

        study.findViewById(R.id.btn_abandon).performClick();
        assertEquals("骚年你的决心呢", ShadowToast.getTextOfLatestToast());
        back(study);
        // With resolve, back never builds a quit popup and the screen stays open.
        assertNull(study.quitPopup);
        assertFalse(study.isFinishing());
        // The remaining 175 s complete the 180-second round, so today shows 3 minutes and back now
        // only reports the task as done.
        Host.idle(175000);
        assertEquals("今日已学3min", text(study, R.id.tv_today_time));
        back(study);
        assertEquals("任务已经完成", ShadowToast.getTextOfLatestToast());
        study.findViewById(R.id.btn_finish).performClick();
        study.resultPopup.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(study.isFinishing());

        study = Robolectric.buildActivity(DefaultStudyActivity.class,
                MainScreen.startStudy(main, -1, "3", "0", "0", false)).setup().get();
        // Without resolve, this screen quits through its popup and ends at status 3.
        study.findViewById(R.id.btn_abandon).performClick();
        study.quitPopup.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals(3, service().getStudyStatus());
        assertTrue(study.isFinishing());
    }
}
