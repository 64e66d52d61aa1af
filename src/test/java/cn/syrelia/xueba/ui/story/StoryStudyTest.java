/*
 * Runs story study sessions against the real StudyService, which is bound before each test.
 * StoryWalk moves the user from the map to a scene, reads the dialogue to its end, and taps the
 * study button. It then builds the StoryStudyActivity that the scene started and advances its
 * timer with tick. The tests check four paths: finishing a session raises the dialogue sort and
 * syncs it to the local server; quitting goes through a confirm popup and then a share popup and
 * leaves the sort unchanged; a story whose dialogue rows were deleted still lets StartActivity
 * resume the session; and eight dialogues walk the map to its last point.
 */
package cn.syrelia.xueba.ui.story;

import static cn.syrelia.xueba.ui.story.StoryWalk.drawableOf;
import static cn.syrelia.xueba.ui.story.StoryWalk.litPoint;
import static cn.syrelia.xueba.ui.story.StoryWalk.tapPoint;
import static cn.syrelia.xueba.ui.story.StoryWalk.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.IService;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.prefs.UserPreference;
import cn.syrelia.xueba.ui.login.StartActivity;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.study.StoryStudyActivity;
import cn.syrelia.xueba.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Story study sessions: saving progress, moving the story on, quitting, and the whole walk. */
@RunWith(RobolectricTestRunner.class)
public class StoryStudyTest {
    /**
     * One shared user preference object; tests read the dialogue sort and write story flags
     * through it.
     */
    private final UserPreference prefs = PreferenceProvider.getUserPreference();
    private IService service;

    @Before
    public void bind() throws Exception {
        StoryWalk.bindService();
        // Read only after binding, so the field holds the service bound for this test.
        service = XBApplication.getInstance().service;
    }

    /** Reads the scene's dialogue and starts its study session. */
    private static StoryStudyActivity study(Activity scene) {
        // Taps until the study button shows, then taps it; follow builds the activity that the
        // scene started.
        StoryWalk.readToEnd(scene);
        scene.findViewById(R.id.btn_start_study).performClick();
        return StoryWalk.<StoryStudyActivity>follow(scene).get();
    }

    @Test
    public void storyStudyRunsTheDialoguesTimeThenSavesProgressAndMovesTheStoryOn() throws Exception {
        // The server handles the sign-in, the progress sync and the user-info check, and it is
        // stopped in finally even when an assertion fails.
        ApiServer server = Host.startServer();
        try {
            String uid = StoryWalk.signIn();
            prefs.markStoryStarted();
            ActivityController<StoryMapActivity2> map = StoryWalk.openMap();
            Activity scene = tapPoint(map.get(), 1).get();
            StoryStudyActivity study = study(scene);
            StudyMode mode = (StudyMode) study.getIntent().getSerializableExtra("StudyMode");
            assertEquals(3, mode.mode);
            assertEquals(1, mode.period);
            assertEquals(R.drawable.tangseng01, drawableOf(study.findViewById(R.id.study_left_figure)));
            assertEquals(R.drawable.sunwukong01, drawableOf(study.findViewById(R.id.study_right_figure)));

            // At 59 seconds the session is short of its minute: finishing is refused with a toast
            // and no result popup.
            StoryWalk.tick(59);
            study.findViewById(R.id.btn_finish).performClick();
            assertEquals("任务还没有完成", ShadowToast.getTextOfLatestToast());
            assertNull(StoryWalk.popup());
            // Together with the next one-second tick, this makes the session span a full minute on
            // the wall clock as well as on the timer, so today's total reads as 1 min.
            service.getCurrentStudy().startTime -= 60000; // records are dated by the wall clock
            StoryWalk.tick(1);
            assertEquals("今日已学1min", text(study, R.id.tv_today_time));
            study.findViewById(R.id.btn_finish).performClick();
            // Finishing the first dialogue moves the sort from 0 to 1.
            assertEquals(1, prefs.getStoryDialogueSort());
            PopupWindow result = StoryWalk.popup();
            assertTrue(result.isShowing());
            SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("xueba_user_property", 0);
            // The sync runs in the background; the test polls the per-uid synced key until it
            // reaches 1, then asks the server for story_progress.
            Host.waitFor(() -> user.getInt("user_story_synced_sort" + uid, 0) == 1);
            assertEquals(1, StoryWalk.post(ApiConfig.userInfoUrl, "uid", uid).getInt("story_progress"));

            // The next dialogue plays at the same point; once point 1's dialogues are done, point 2 opens.
            StoryWalk.click(result, R.id.btn_confirm);
            assertTrue(study.isFinishing());
            assertTrue(text(scene, R.id.tv_talk_content).startsWith("唐僧:徒儿"));
            // Pausing and resuming makes the map redraw its lit point; it stays on 1 until point
            // 1's second dialogue has been played.
            map.pause().resume();
            assertEquals(1, litPoint(map.get()));
            StoryWalk.playDialogue(scene);
            assertEquals(StoryMapTest.PASSED, text(scene, R.id.tv_talk_content));
            map.pause().resume();
            assertEquals(2, litPoint(map.get()));
            assertNotNull(tapPoint(map.get(), 2));
        } finally {
            // Stopped here so that a later test's app cannot reach this server.
            server.stop();
        }
    }

    @Test
    public void quitAsksFirstThenEndsTheSessionWithoutProgress() throws Exception {
        // Ten seconds in, the abandon button opens the quit popup; cancelling closes it and keeps
        // the session running with status 2.
        prefs.markStoryStarted();
        Activity scene = tapPoint(StoryWalk.openMap().get(), 1).get();
        StoryStudyActivity study = study(scene);
        StoryWalk.tick(10);
        study.findViewById(R.id.btn_abandon).performClick();
        PopupWindow quit = StoryWalk.popup();
        assertNotNull(quit.getContentView().findViewById(R.id.tv_quit_context));
        StoryWalk.click(quit, R.id.btn_cancle);
        assertFalse(quit.isShowing());
        assertFalse(study.isFinishing());
        assertEquals(2, service.getStudyStatus());

        // The back key brings up the same quit popup again.
        study.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(quit.isShowing());
        StoryWalk.click(quit, R.id.btn_confirm);
        // Confirming the quit opens a second popup that offers to share, and that popup is a
        // different window.
        PopupWindow share = StoryWalk.popup();
        assertTrue(share != quit && share.isShowing());
        StoryWalk.click(share, R.id.btn_confirm);
        // Without WeChat, the share only shows this toast, yet the session still ends with status
        // 3 and the sort stays 0, so the scene keeps its study button.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(study.isFinishing());
        assertEquals(3, service.getStudyStatus());
        assertEquals(0, prefs.getStoryDialogueSort());
        assertEquals(View.VISIBLE, scene.findViewById(R.id.btn_start_study).getVisibility());

        // With WeChat installed, the share's result ends the session.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // After the package is installed in the shadow package manager, the same scene can start a
        // fresh session, and confirming both popups ends it as well.
        shadowOf(scene.getPackageManager()).installPackage(weixin);
        scene.findViewById(R.id.btn_start_study).performClick();
        study = StoryWalk.<StoryStudyActivity>follow(scene).get();
        study.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StoryWalk.click(StoryWalk.popup(), R.id.btn_confirm);
        StoryWalk.click(StoryWalk.popup(), R.id.btn_confirm);
        assertTrue(study.isFinishing());
        assertEquals(3, service.getStudyStatus());
    }

    @Test
    public void anEmptiedStoryKeepsTheMapAndAResumedStudyUp() throws Exception {
        prefs.markStoryStarted();
        ActivityController<StoryMapActivity2> map = StoryWalk.openMap();
        study(tapPoint(map.get(), 1).get());
        // The app stops mid-session, and its story content is gone when it comes back.
        DatabaseHelper.getDbUtils(RuntimeEnvironment.getApplication()).getDatabase().execSQL("delete from story_dialogue");
        map.pause().resume();
        // With no dialogues left, the map lights point 0.
        assertEquals(0, litPoint(map.get()));

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity resumes the running session by starting StoryStudyActivity again.
        StoryStudyActivity resumed = StoryWalk.<StoryStudyActivity>follow(start).get();
        StoryWalk.tick(60);
        resumed.findViewById(R.id.btn_finish).performClick();
        // Finishing with no dialogue rows leaves the sort at 0; confirming the result then leads
        // to MainActivity.
        assertEquals(0, prefs.getStoryDialogueSort());
        StoryWalk.click(StoryWalk.popup(), R.id.btn_confirm);
        assertEquals(MainActivity.class.getName(), shadowOf(resumed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walkTheWholeMapToTheFinishedState() {
        ActivityController<StoryMapActivity2> map = StoryWalk.openMap();
        // Id 1000 is point 0; its popup's confirm opens the first scene.
        map.get().findViewById(1000).performClick();
        StoryWalk.click(StoryWalk.popup(), R.id.btn_confirm);
        ActivityController<StorySceneActivity> scene = StoryWalk.follow(map.get());
        // The point of the next dialogue after each one: dialogues 1..8 play at points 1,1,2,3,4,5,6,6.
        int[] next = {0, 1, 2, 3, 4, 5, 6, 6, 6};
        for (int sort = 1; sort <= 8; sort++) {
            StoryWalk.playDialogue(scene.get());
            assertEquals(sort, prefs.getStoryDialogueSort());
            // The passed text means this point has no dialogue left, so the scene is closed, the
            // map is refreshed, and the next point is opened.
            if (StoryMapTest.PASSED.equals(text(scene.get(), R.id.tv_talk_content))) {
                scene.get().onBackPressed();
                scene.pause().stop().destroy();
                map.pause().resume();
                assertEquals(next[sort], litPoint(map.get()));
                scene = tapPoint(map.get(), next[sort]);
            }
        }
        // After all eight dialogues, point 6 stays lit and its scene shows the passed text.
        assertEquals(6, litPoint(map.get()));
        assertEquals(StoryMapTest.PASSED, text(scene.get(), R.id.tv_talk_content));
    }
}
