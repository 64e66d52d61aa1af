/*
 * Tests the story map, whose lit and open points follow two values in UserPreference: the
 * story-started flag and the sort of the last dialogue played. Most tests set these values
 * directly and then open the map through StoryWalk. Point views are looked up by id, and 1000 is
 * the start point. Confirming at the start point marks the story started and opens the first
 * scene.
 */
package cn.syrelia.xueba.ui.story;

import static cn.syrelia.xueba.ui.story.StoryWalk.litPoint;
import static cn.syrelia.xueba.ui.story.StoryWalk.tapPoint;
import static cn.syrelia.xueba.ui.story.StoryWalk.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.prefs.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Story mode's map: opening it from the main screen, beginning the story, and its unlock rules. */
@RunWith(RobolectricTestRunner.class)
public class StoryMapTest {
    /**
     * The toast shown for a point the user has not reached yet.
     */
    static final String LOCKED = "取经之路遥远，你蜗牛的速度还未到达这里";
    /**
     * The text a scene shows once the whole story is finished.
     */
    static final String PASSED = "骚年，人家已走远啦 ，赶快去下个地点吧";

    private final UserPreference prefs = PreferenceProvider.getUserPreference();

    @Test
    public void mainScreenOpensTheMapWithTheStartLitAndTheRestLocked() {
        StoryMapActivity2 map = StoryWalk.openMap().get();
        // Before the story starts only the start, 0, is lit.
        assertEquals(0, litPoint(map));
        // 长安 sits to the right of 黑熊洞, which is at the left edge.
        assertTrue(map.findViewById(1000).getLeft() >= map.findViewById(1002).getRight());
        // A locked point opens no scene; it only shows the LOCKED toast.
        assertNull(tapPoint(map, 1));
        assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startPointBeginsTheStoryOnConfirmAndCancelOnlyCloses() {
        ActivityController<StoryMapActivity2> map = StoryWalk.openMap();
        map.get().findViewById(1000).performClick();
        PopupWindow dialog = StoryWalk.popup();
        assertTrue(dialog.isShowing());
        StoryWalk.click(dialog, R.id.btn_cancle);
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog, starts no scene and leaves the story not started.
        assertNull(StoryWalk.follow(map.get()));
        assertFalse(prefs.isStoryStarted());

        map.get().findViewById(1000).performClick();
        StoryWalk.click(StoryWalk.popup(), R.id.btn_confirm);
        assertTrue(prefs.isStoryStarted());
        Activity scene = StoryWalk.follow(map.get()).get();
        // The scene opened from the start point is for map point 1.
        assertEquals(1, scene.getIntent().getIntExtra("map_point_sort", -1));
        assertTrue(text(scene, R.id.tv_talk_content).startsWith("唐僧:悟空"));

        // Once begun, the map stands at the first point and the start no longer offers the dialog.
        map.pause().resume();
        assertEquals(1, litPoint(map.get()));
        PopupWindow shown = StoryWalk.popup();
        map.get().findViewById(1000).performClick();
        // The start point shows no new popup and does not reopen the old one.
        assertTrue(StoryWalk.popup() == shown && !shown.isShowing());
    }

    @Test
    public void pointsUpToTheNextDialoguesPointOpenAndLaterOnesAreLocked() {
        prefs.markStoryStarted();
        for (int done = 0; done <= 3; done++) {
            // Dialogues 1, 2 play at point 1, dialogue 3 at point 2, dialogue 4 at point 3.
            int reached = new int[] {1, 1, 2, 3}[done];
            prefs.setStoryDialogueSort(done);
            StoryMapActivity2 map = StoryWalk.openMap().get();
            assertEquals(reached, litPoint(map));
            for (int point = 1; point <= reached; point++) {
                assertNotNull("point " + point + " after " + done, tapPoint(map, point));
            }
            // Cleared so the toast checked below comes from this tap alone.
            ShadowToast.reset();
            assertNull(tapPoint(map, reached + 1));
            assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void lastPointPlaysItsDialoguesAndAFinishedStoryStaysThere() {
        prefs.markStoryStarted();
        // Sort 7 is before the last dialogues, which play at point 6.
        prefs.setStoryDialogueSort(7);
        StoryMapActivity2 map = StoryWalk.openMap().get();
        assertEquals(6, litPoint(map));
        assertTrue(text(tapPoint(map, 6).get(), R.id.tv_talk_content).startsWith("猪八戒:大师兄"));

        // After the last dialogue the map keeps the last point lit and every point open.
        prefs.setStoryDialogueSort(8);
        map = StoryWalk.openMap().get();
        assertEquals(6, litPoint(map));
        for (int point = 1; point <= 5; point++) {
            assertNotNull(tapPoint(map, point));
        }
        // With the story finished, the last point's scene shows the PASSED text instead of a
        // dialogue.
        Activity scene = tapPoint(map, 6).get();
        assertEquals(PASSED, text(scene, R.id.tv_talk_content));
        scene.findViewById(R.id.r_scene_bg).performClick();
        // Tapping the scene background does not bring up the study button.
        assertEquals(View.GONE, scene.findViewById(R.id.btn_start_study).getVisibility());
        map.findViewById(1000).performClick();
        // A finished story's start point offers no popup.
        assertNull(StoryWalk.popup());
    }
}
