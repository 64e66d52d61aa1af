/*
 * Shows the story map with seven fixed point images and controls which scenes the user may enter.
 * On each resume it derives currentSort, the furthest point reached, from the user preferences and
 * StoryDao, then lights the matching image. Point taps go through openPoint, which refuses points
 * beyond currentSort and otherwise passes the point's sort, name and background resource names to
 * StorySceneActivity. Before the story has started, tapping img_point_07 shows a full-screen start
 * dialog. Its confirm and cancel listeners write back into startDialog and currentSort.
 */
package cn.syrelia.xueba.ui.story;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.entity.MapPoint;
import cn.syrelia.xueba.entity.StoryDialogue;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.story.StoryDao;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.widget.XBButton;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class StoryMapActivity extends BaseActivity {
    @ViewInject(R.id.img_point_01)
    private ImageView pointImage1;
    @ViewInject(R.id.img_point_02)
    private ImageView pointImage2;
    @ViewInject(R.id.img_point_03)
    private ImageView pointImage3;
    @ViewInject(R.id.img_point_04)
    private ImageView pointImage4;
    @ViewInject(R.id.img_point_05)
    private ImageView pointImage5;
    @ViewInject(R.id.img_point_06)
    private ImageView pointImage6;
    @ViewInject(R.id.img_point_07)
    private ImageView pointImage7;
    private StoryDao storyManager;
    private StoryDialogue currentDialogue;
    /**
     * Package-visible so the dialog listeners can dismiss it; it stays null until the start dialog
     * is first shown.
     */
    PopupWindow startDialog;
    /**
     * The furthest point sort the user may open. It is 0 until onResume finds progress, and the
     * start dialog's confirm listener sets it to 1.
     */
    int currentSort = 0;

    private Handler handler = new StoryMapHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_story_map);
        super.onCreate(savedInstanceState);
        this.storyManager = StoryDao.getInstance();
    }

    @Override
    protected void initViews() {
        super.initViews();
        if(titleView != null){
            titleView.setText("地图");
            titleView.setBackgroundResource(R.drawable.map_title_bg);
        }
        if(backButton != null){
            backButton.setImageResource(R.drawable.btn_back_brown_selector);
        }
    }

    public void refreshPoints() {
        highlightPoint(currentSort);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress is recalculated only when a story step is stored or the story is marked
        // started. Otherwise currentSort keeps its value, 0 on a fresh activity, so only the first
        // image is lit.
        if(PreferenceProvider.getUserPreference().getStoryDialogueSort() != 0 || PreferenceProvider.getUserPreference().isStoryStarted()){
            // Started with no step stored, as right after the start dialog is confirmed: progress
            // is the point of dialogue 1.
            if(PreferenceProvider.getUserPreference().isStoryStarted() && PreferenceProvider.getUserPreference().getStoryDialogueSort() == 0){
                currentDialogue = storyManager.getDialogueBySort(1);
                currentSort = currentDialogue.point_sort;
            }else {
                // Otherwise the user's current dialogue decides. With no dialogue the first map
                // point decides, and progress is 0 if StoryDao has no points.
                currentDialogue = storyManager.getUserDialogue();
                if(currentDialogue != null){
                    currentSort = currentDialogue.point_sort;
                }else{
                    MapPoint point = storyManager.getFirstMapPoint();
                    if(point != null){
                        currentSort = point.sort;
                    }else{
                        currentSort = 0;
                    }
                }
            }
        }
        refreshPoints();
    }

    /**
     * Resets all seven images, then lights one. Sorts 0 to 6 light image n+1, and any sort above 6
     * keeps image 7 lit, so 9 lights pointImage7. A negative sort lights nothing.
     */
    private void highlightPoint(int pointSort){
        pointImage1.setImageResource(R.drawable.map_point);
        pointImage2.setImageResource(R.drawable.map_point);
        pointImage3.setImageResource(R.drawable.map_point);
        pointImage4.setImageResource(R.drawable.map_point);
        pointImage5.setImageResource(R.drawable.map_point);
        pointImage6.setImageResource(R.drawable.map_point);
        pointImage7.setImageResource(R.drawable.map_point);
        if(pointSort == 0){
            pointImage1.setImageResource(R.drawable.map_point_light);
        }else if(pointSort == 1){
            pointImage2.setImageResource(R.drawable.map_point_light);
        }else if(pointSort == 2){
            pointImage3.setImageResource(R.drawable.map_point_light);
        }else if(pointSort == 3){
            pointImage4.setImageResource(R.drawable.map_point_light);
        }else if(pointSort == 4){
            pointImage5.setImageResource(R.drawable.map_point_light);
        }else if(pointSort == 5){
            pointImage6.setImageResource(R.drawable.map_point_light);
        }else if(pointSort == 6){
            pointImage7.setImageResource(R.drawable.map_point_light);
        }else if(pointSort > 6){
            pointImage7.setImageResource(R.drawable.map_point_light);
        }
    }

    /**
     * The seventh image acts as the start point. It reacts only while no story step is stored and
     * the story is not marked started.
     */
    @OnClick(R.id.img_point_07)
    private void onStartClick(View view){
        if(PreferenceProvider.getUserPreference().getStoryDialogueSort() == 0 && !PreferenceProvider.getUserPreference().isStoryStarted()){
            showStartDialog();
        }
    }

    /**
     * The other images map to sorts 1 to 6, and each tap is gated by openPoint.
     */
    @OnClick(R.id.img_point_01)
    private void onWildPointClick(View view){
        openPoint(1, "野外");
    }

    @OnClick(R.id.img_point_02)
    private void onBearCaveClick(View view){
        openPoint(2, "黑熊洞");
    }

    @OnClick(R.id.img_point_03)
    private void onWildPoint3Click(View view){
        openPoint(3, "野外");
    }

    @OnClick(R.id.img_point_04)
    private void onVillageClick(View view){
        openPoint(4, "小村落");
    }

    @OnClick(R.id.img_point_05)
    private void onRiverClick(View view){
        openPoint(5, "流沙河");
    }

    @OnClick(R.id.img_point_06)
    private void onWuzhuangTempleClick(View view){
        openPoint(6, "五庄观");
    }

    /**
     * Opens the scene only if pointSort <= currentSort; otherwise it shows a toast. Resource names
     * are zero-padded below 10, so sort 3 gives map_title_point_03 and map_bg_point_03, while sort
     * 12 gives map_title_point_12. The key spelled scenseBg has to match the one
     * StorySceneActivity reads.
     */
    void openPoint(int pointSort, String pointName){
        if(currentSort < pointSort){
            ToastUtils.show(context, "取经之路遥远，你蜗牛的速度还未到达这里");
        }else{
            Bundle data = new Bundle();
            data.putInt("map_point_sort", pointSort);
            if(pointSort < 10){
                data.putString("titleBg", "map_title_point_0" + pointSort);
                data.putString("scenseBg", "map_bg_point_0" + pointSort);
                data.putString("pointName", pointName);
            }else{
                data.putString("titleBg", "map_title_point_" + pointSort);
                data.putString("scenseBg", "map_bg_point_" + pointSort);
                data.putString("pointName", pointName);
            }
            openActivity(StorySceneActivity.class, data);
        }
    }

    private void showStartDialog(){
        // A new popup is built only when none is on screen, so repeated taps don't stack dialogs.
        // A dismissed popup is rebuilt on the next call rather than reused.
        if(startDialog == null || !startDialog.isShowing()){
            LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_start_story_view, null);
            XBButton confirmButton = (XBButton) view.findViewById(R.id.btn_confirm);
            XBButton cancelButton = (XBButton) view.findViewById(R.id.btn_cancle);
            confirmButton.setOnClickListener(new StoryConfirmClickListener(this));
            cancelButton.setOnClickListener(new StoryCancelClickListener(this));
            // The popup is full-screen and focusable, anchored at the centre of l_root_view. The
            // empty ColorDrawable background together with setOutsideTouchable lets outside
            // touches dismiss it.
            startDialog = new PopupWindow(view, ToastUtils.getScreenWidth(context), ToastUtils.getScreenHeight(context), true);
            startDialog.setBackgroundDrawable(new ColorDrawable());
            startDialog.setOutsideTouchable(true);
            startDialog.showAtLocation((View) findViewById(R.id.l_root_view), Gravity.CENTER, 0, 0);
        }
    }
}
