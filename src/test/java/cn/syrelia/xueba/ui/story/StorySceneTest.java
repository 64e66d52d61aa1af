/*
 * Drives the story scene that tapping map point 1 opens, using StoryWalk to start from the main
 * screen and follow each started activity. The first test taps the scene background once per line:
 * the speaker's portrait is fully opaque, the other is dimmed to 0.5, and the study button appears
 * only on the last line, when both portraits hide. The second test sets the dialogue sort past
 * point 1, so the scene shows the passed text instead and a tap never reveals the study button.
 */
package cn.syrelia.xueba.ui.story;

import static cn.syrelia.xueba.ui.story.StoryWalk.drawableOf;
import static cn.syrelia.xueba.ui.story.StoryWalk.tapPoint;
import static cn.syrelia.xueba.ui.story.StoryWalk.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorySceneTest {
    @Test
    public void sceneShowsOneLinePerTapWithAlternatingPortraitsThenTheStudyButton() {
        // Set before openMap, so the map built afterwards sees the story as started.
        PreferenceProvider.getUserPreference().markStoryStarted();
        Activity scene = tapPoint(StoryWalk.openMap().get(), 1).get();
        ImageView left = scene.findViewById(R.id.story_persion_left);
        ImageView right = scene.findViewById(R.id.story_persion_right);
        View study = scene.findViewById(R.id.btn_start_study);

        assertEquals("唐僧:悟空，出了长安城，往西还有十万八千里，为师心里没底啊。", text(scene, R.id.tv_talk_content));
        assertEquals(R.drawable.tangseng01, drawableOf(left));
        assertEquals(1f, left.getAlpha(), 0);
        assertEquals(View.GONE, study.getVisibility());

        scene.findViewById(R.id.r_scene_bg).performClick();
        assertEquals("孙悟空:师父莫慌！俺老孙一个筋斗就是十万八千里，可取经得一步一步走。", text(scene, R.id.tv_talk_content));
        assertEquals(R.drawable.sunwukong01, drawableOf(right));
        assertEquals(1f, right.getAlpha(), 0);
        // The portrait that spoke last stays shown but drops to half alpha.
        assertEquals(0.5f, left.getAlpha(), 0);

        // This dialogue has four lines: after the third tap the button is still hidden, and the
        // fourth line brings it up.
        scene.findViewById(R.id.r_scene_bg).performClick();
        assertEquals(View.GONE, study.getVisibility());
        scene.findViewById(R.id.r_scene_bg).performClick();
        assertEquals("孙悟空:那咱们先定个小目标：专心学一会儿，不许东张西望！", text(scene, R.id.tv_talk_content));
        assertEquals(View.VISIBLE, study.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void aPassedPointShowsItsPassedText() {
        // Dialogues 1 and 2 both play at point 1, so sort 2 means point 1 is done.
        PreferenceProvider.getUserPreference().setStoryDialogueSort(2);
        Activity scene = tapPoint(StoryWalk.openMap().get(), 1).get();
        assertEquals(StoryMapTest.PASSED, text(scene, R.id.tv_talk_content));
        scene.findViewById(R.id.r_scene_bg).performClick();
        assertEquals(View.GONE, scene.findViewById(R.id.btn_start_study).getVisibility());
    }
}
