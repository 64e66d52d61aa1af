/*
 * Plays the story talks for one map point and then offers a study session. onCreate reads the
 * point sort, background names and title from the extras the map activities pass. It compares the
 * point with the user's current dialogue and loads that dialogue's talks only if the point has not
 * been passed. Each tap on the scene advances talkIndex, and the last talk reveals the study
 * button, which starts StoryStudyActivity with the dialogue. While registered with EventBus, a
 * finish_story_study event moves on to the next dialogue and redraws the scene.
 */
package cn.syrelia.xueba.ui.story;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.entity.StoryDialogue;
import cn.syrelia.xueba.entity.StoryTalk;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.story.StoryDao;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.study.StoryStudyActivity;
import cn.syrelia.xueba.ui.widget.XBButton;
import cn.syrelia.xueba.ui.widget.XBTextView;
import cn.syrelia.xueba.utils.StringUtils;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StorySceneActivity extends BaseActivity {
    @ViewInject(R.id.tv_talk_content)
    private XBTextView talkText;
    @ViewInject(R.id.story_persion_left)
    private ImageView leftPortrait;
    @ViewInject(R.id.story_persion_right)
    private ImageView rightPortrait;
    @ViewInject(R.id.btn_start_study)
    private XBButton startStudyButton;
    @ViewInject(R.id.r_scene_bg)
    private RelativeLayout sceneLayout;
    private StoryDao storyManager;
    private StoryDialogue currentDialogue;
    private StoryTalk lastTalk;
    private int pointSort;
    private String titleBg;
    private String sceneBg;
    private String pointName;

    /**
     * The talks of currentDialogue in play order. The list is empty when the point is passed or
     * was left behind by the next dialogue.
     */
    private List<StoryTalk> talks = new ArrayList<StoryTalk>();
    /**
     * The index of the next talk to show. Once it equals talks.size(), further taps do nothing.
     */
    private int talkIndex = 0;
    /**
     * True when the user has no current dialogue or has moved past this point; the scene then
     * shows only the moved-on message.
     */
    private boolean pointPassed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_story_scene);
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so finish events are received only while this scene exists.
        EventBus.getDefault().register(this);
        this.storyManager = StoryDao.getInstance();
        currentDialogue = storyManager.getUserDialogue();
        if(getIntent() != null && getIntent().getExtras() != null){
            pointSort = getIntent().getExtras().getInt("map_point_sort");
            titleBg = getIntent().getExtras().getString("titleBg");
            sceneBg = getIntent().getExtras().getString("scenseBg");
            pointName = getIntent().getExtras().getString("pointName");
            LogUtils.e("pointName :" + pointName);
        }
        if(currentDialogue != null){
            // A point before the dialogue's point counts as passed, and otherwise the dialogue's
            // talks load. With a dialogue at point 3, opening point 2 sets pointPassed and opening
            // point 3 loads its talks.
            if(pointSort < currentDialogue.point_sort){
                pointPassed = true;
            }else{
                talks = storyManager.getTalks(currentDialogue.sort);
            }
        }else{
            pointPassed = true;
        }
        refreshScene();
    }

    private void refreshScene() {
        if(titleView != null){
            titleView.setText(pointName);
        }
        startStudyButton.setVisibility(View.GONE);
        if(!StringUtils.isEmpty(sceneBg)){
            int sceneBgId = ToastUtils.getResId(sceneBg);
            LogUtils.e("r_scenseBg :" + sceneBgId);
            // An id of 0 is skipped, so the layout keeps its current background.
            if(sceneBgId != 0){
                sceneLayout.setBackgroundResource(sceneBgId);
            }
        }
        if(pointPassed){
            talkText.setText("骚年，人家已走远啦 ，赶快去下个地点吧");
        }else if(currentDialogue != null){
            // This is reached after onEvent moves to a dialogue at a later point. The talks were
            // cleared, and the user is told to go on.
            if(pointSort < currentDialogue.point_sort){
                talkText.setText("骚年，人家已走远啦 ，赶快去下个地点吧");
            }else if(talks.size() > 0){
                StoryTalk talk = talks.get(0);
                if(!StringUtils.isEmpty(talk.scene_scr)){
                    sceneLayout.setBackgroundResource(ToastUtils.getResId(talk.scene_scr));
                }
                showNextTalk();
            }
        }
    }

    @OnClick(R.id.r_scene_bg)
    private void onSceneClick(View view){
        showNextTalk();
    }

    /**
     * Shows talks[talkIndex] as figure and text, then advances the index. Even indexes use the
     * left portrait and odd ones the right, marking that side active and the other idle; the last
     * talk hides both portraits and shows the study button. With three talks, taps show talk 0 on
     * the left, talk 1 on the right, then talk 2 with the button, and later taps do nothing.
     */
    private void showNextTalk(){
        if(talkIndex != talks.size()){
            StoryTalk talk = talks.get(talkIndex);
            if(talkIndex != 0){
                int sceneId = talk.scene_id;
                int lastSceneId = lastTalk.scene_id;
            }
            lastTalk = talk;
            talkText.setText(talk.figure_name + ":" + talk.talk);
            int portraitId = ToastUtils.getResId(talk.figure_scr);
            if(talkIndex == talks.size() - 1){
                startStudyButton.setVisibility(View.VISIBLE);
                leftPortrait.setVisibility(View.GONE);
                rightPortrait.setVisibility(View.GONE);
            }else{
                startStudyButton.setVisibility(View.GONE);
                if(talkIndex % 2 == 0){
                    leftPortrait.setImageResource(portraitId);
                    ToastUtils.showLeftSpeakerActive(leftPortrait, context);
                    ToastUtils.showRightSpeakerIdle(rightPortrait, context);
                }else{
                    rightPortrait.setImageResource(portraitId);
                    ToastUtils.showRightSpeakerActive(rightPortrait, context);
                    ToastUtils.showLeftSpeakerIdle(leftPortrait, context);
                }
            }
            talkIndex++;
        }
    }
    @OnClick(R.id.btn_start_study)
    private void onStudyClick(View view){
        // Story mode with no rest rounds. The period is the dialogue's story_time, or 25 with no
        // dialogue, and isResolve is set, 1 or 0 from the resolve setting, only when a dialogue
        // exists.
        StudyMode studyMode = new StudyMode();
        studyMode.restCount = 0;
        studyMode.mode = StudyMode.MODE_STORY;
        if(currentDialogue != null){
            studyMode.period = currentDialogue.story_time;
            if(PreferenceProvider.getSettingPreference().isResolveEnabled()){
                studyMode.isResolve = 1;
            }else{
                studyMode.isResolve = 0;
            }
        }else{
            studyMode.period = 25;
        }
        Bundle data = new Bundle();
        data.putSerializable("StudyMode", studyMode);
        data.putSerializable("StoryDialogue", currentDialogue);
        openActivity(StoryStudyActivity.class, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * 用为收到学习结束的事件进行相关操作
     */
    public void onEvent(NamedParams params){
        if(params != null && "finish_story_study".equals(params.name)){
            if(currentDialogue != null){
                // Moves to the dialogue after the finished one. If that dialogue is at a later
                // point, the talks are cleared so refreshScene shows the moved-on message. If it
                // is at this point, its talks load and play from the start, and if there is none,
                // the point counts as passed.
                StoryDialogue nextDialogue = storyManager.getNextDialogue(currentDialogue.sort);
                currentDialogue = nextDialogue;
                if(nextDialogue != null){
                    if(nextDialogue.point_sort > pointSort){
                        talkIndex = 0;
                        talks.clear();
                    }else{
                        talkIndex = 0;
                        talks = storyManager.getTalks(nextDialogue.sort);
                    }
                }else{
                    pointPassed = true;
                }
            }
            refreshScene();
        }
    }
}
