/*
 * Shows the story map with point views built in code rather than fixed in the layout, and limits
 * which scenes the user may open. onCreate inflates one view per point, for sorts 6 down to 0, and
 * gives each the id sort + 1000 and a PointClickListener before placing it in rootLayout;
 * pointViews keeps these views for highlighting. onResume derives currentSort, the furthest point
 * reached, from the user preferences and StoryDao, and lights the matching view. Taps reach
 * openPoint, which refuses points past currentSort and otherwise starts StorySceneActivity. Point
 * 0 instead offers the start dialog, whose listeners update startDialog and currentSort.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.entity.MapPoint;
import cn.syrelia.xueba.entity.StoryDialogue;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.story.StoryDao;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.widget.XBButton;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class StoryMapActivity2 extends BaseActivity {
    @ViewInject(R.id.l_root_view)
    private RelativeLayout rootLayout;
    private StoryDao storyManager;
    private StoryDialogue currentDialogue;
    /**
     * Package-visible for StoryMap2ConfirmClickListener and StoryMap2CancelClickListener; it is
     * null until showStartDialog first runs.
     */
    PopupWindow startDialog;
    private LayoutInflater inflater;
    /**
     * Side markers for createPointView: leftSide shows the map_point_left label, and any other
     * value shows the map_point_right one.
     */
    private final int rightSide = 2;
    private final int leftSide = 1;
    /**
     * The furthest point sort that openPoint allows. It starts at 0, which lights only the 长安 view
     * with id 1000.
     */
    int currentSort = 0;
    private List<View> pointViews = new ArrayList<View>();
    private Handler handler = new StoryMap2Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_story_map2);
        super.onCreate(savedInstanceState);
        this.storyManager = StoryDao.getInstance();
        // Both inflater and rootLayout have to be ready before addPointViews, which calls
        // createPointView for every point and adds the results to rootLayout.
        inflater = LayoutInflater.from(context);
        addPointViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        if(titleView != null){
            titleView.setText("地图");
        }
    }

    /**
     * Points are added from 6 down to 0, and the relative rules refer to the ids of sibling views
     * (1005, 1006, 1002). Vertical positions are fractions of the screen height; for example, on
     * a 1920 px screen point 6 sits at 384 px and point 0 at 1408 px.
     */
    private void addPointViews() {
        View point6_view = createPointView(6, "五庄观", leftSide);
        // Every point view is 61 by 80 dp.
        RelativeLayout.LayoutParams param_point6 = new RelativeLayout.LayoutParams(ToastUtils.dpToPx(context, 61), ToastUtils.dpToPx(context, 80));
        param_point6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Point 6 is centred horizontally, one fifth of the screen height down.
        param_point6.topMargin = (int) (ToastUtils.getScreenHeight(context) / 5.0);
        rootLayout.addView(point6_view, param_point6);
        pointViews.add(point6_view);

        View point5_view = createPointView(5, "流沙河", rightSide);
        RelativeLayout.LayoutParams param_point5 = new RelativeLayout.LayoutParams(ToastUtils.dpToPx(context, 61), ToastUtils.dpToPx(context, 80));
        param_point5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Point 5 hugs the right edge with a 30 dp margin and sits a third of the height plus 10
        // dp down.
        param_point5.topMargin = (int) (ToastUtils.getScreenHeight(context) / 3.0 + ToastUtils.dpToPx(context, 10));
        param_point5.rightMargin = ToastUtils.dpToPx(context, 30);
        rootLayout.addView(point5_view, param_point5);
        pointViews.add(point5_view);

        View point4_view = createPointView(4, "小村落", leftSide);
        RelativeLayout.LayoutParams param_point4 = new RelativeLayout.LayoutParams(ToastUtils.dpToPx(context, 61), ToastUtils.dpToPx(context, 80));
        param_point4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param_point4.topMargin = (int) (ToastUtils.getScreenHeight(context) / 2.0 - ToastUtils.dpToPx(context, 5));
        // Point 4 sits left of id 1005, which is point 5, added just before. The negative right
        // margin moves its right edge 25 dp past point 5's left edge, so the two overlap.
        param_point4.addRule(RelativeLayout.LEFT_OF, 1005);
        param_point4.rightMargin = ToastUtils.dpToPx(context, -25);
        rootLayout.addView(point4_view, param_point4);
        pointViews.add(point4_view);


        View point3_view = createPointView(3, "野外", leftSide);
        RelativeLayout.LayoutParams param_point3 = new RelativeLayout.LayoutParams(ToastUtils.dpToPx(context, 61), ToastUtils.dpToPx(context, 80));
        param_point3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param_point3.topMargin = (int) (ToastUtils.getScreenHeight(context) / 2.0 - ToastUtils.dpToPx(context, 35));
        // Point 3 is placed left of id 1006, which is point 6, and overlaps it by 30 dp. It sits
        // 30 dp higher than point 4, at half the height minus 35 dp instead of minus 5 dp.
        param_point3.addRule(RelativeLayout.LEFT_OF, 1006);
        param_point3.rightMargin = ToastUtils.dpToPx(context, -30);
        rootLayout.addView(point3_view, param_point3);
        pointViews.add(point3_view);

        View point2_view = createPointView(2, "黑熊洞", rightSide);
        RelativeLayout.LayoutParams param_point2 = new RelativeLayout.LayoutParams(ToastUtils.dpToPx(context, 61), ToastUtils.dpToPx(context, 80));
        param_point2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param_point2.topMargin = (int) (ToastUtils.getScreenHeight(context) / 2.0 + ToastUtils.dpToPx(context, 20));
        param_point2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootLayout.addView(point2_view, param_point2);
        pointViews.add(point2_view);


        View point1_view = createPointView(1, "野外", rightSide);
        RelativeLayout.LayoutParams param_point1 = new RelativeLayout.LayoutParams(ToastUtils.dpToPx(context, 61), ToastUtils.dpToPx(context, 80));
        param_point1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Point 1 is again placed left of point 5 and reaches 15 dp into it. The cast applies
        // before the dp offset: on a 1280 px screen, 14080 / 15.0 = 938.67 truncates to 938, and 5
        // dp is then subtracted.
        param_point1.topMargin = (int) (ToastUtils.getScreenHeight(context) * 11 / 15.0) - ToastUtils.dpToPx(context, 5);
        param_point1.addRule(RelativeLayout.LEFT_OF, 1005);
        param_point1.rightMargin = ToastUtils.dpToPx(context, -15);
        rootLayout.addView(point1_view, param_point1);
        pointViews.add(point1_view);

        View point0_view = createPointView(0, "长安", rightSide);
        RelativeLayout.LayoutParams param_point0 = new RelativeLayout.LayoutParams(ToastUtils.dpToPx(context, 61), ToastUtils.dpToPx(context, 80));
        param_point0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param_point0.topMargin = (int) (ToastUtils.getScreenHeight(context) * 11 / 15.0);
        // The id 1002 is point 2, at the left edge, so 长安 sits to its right.
        param_point0.addRule(RelativeLayout.RIGHT_OF, 1002);
        param_point0.leftMargin = ToastUtils.dpToPx(context, 20);
        rootLayout.addView(point0_view, param_point0);
        pointViews.add(point0_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same progress rules as StoryMapActivity: currentSort only changes once the story has
        // started or is pending. In the pending, step-0 case, an empty story stays at the start.
        if(PreferenceProvider.getUserPreference().getStoryDialogueSort() != 0 || PreferenceProvider.getUserPreference().isStoryStarted()){
            if(PreferenceProvider.getUserPreference().isStoryStarted() && PreferenceProvider.getUserPreference().getStoryDialogueSort() == 0){
                currentDialogue = storyManager.getDialogueBySort(1);
                currentSort = currentDialogue != null ? currentDialogue.point_sort : 0;
            }else {
                currentDialogue = storyManager.getUserDialogue();
                if(currentDialogue == null){
                    // After the last dialogue the walk stays at the point of the last one finished.
                    currentDialogue = storyManager.getDialogueBySort(PreferenceProvider.getUserPreference().getStoryDialogueSort());
                }
                if(currentDialogue != null){
                    currentSort = currentDialogue.point_sort;
                }else{
                    // The first map point decides only when neither the user's dialogue nor the
                    // stored step's dialogue exists. Progress is 0 when StoryDao has no points
                    // either.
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

    public void refreshPoints() {
        highlightPoint(currentSort);
    }

    /**
     * Lights the view whose id is pointSort + 1000 and dims all the others, looking up each marker
     * by R.id.img_point inside its own view. A sort with no view, such as 7 or -1, leaves every
     * point dimmed.
     */
    private void highlightPoint(int pointSort){
        for (View view: pointViews) {
            if(view.getId() == (pointSort + 1000)){
                ((ImageView)view.findViewById(R.id.img_point)).setImageResource(R.drawable.map_point_light);
            }else{
                ((ImageView)view.findViewById(R.id.img_point)).setImageResource(R.drawable.map_point);
            }
        }
    }

    /**
     * Sorts up to currentSort open StorySceneActivity; with currentSort 3, tapping point 5 only
     * shows a toast. Names are zero-padded below 10, so sort 4 gives map_bg_point_04.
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

    /**
     * Package-private so PointClickListener can call it for point 0. The popup is rebuilt unless
     * one is already showing.
     */
    final void showStartDialog(){
        if(startDialog == null || !startDialog.isShowing()){
            LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_start_story_view, null);
            XBButton confirmButton = (XBButton) view.findViewById(R.id.btn_confirm);
            XBButton cancelButton = (XBButton) view.findViewById(R.id.btn_cancle);
            confirmButton.setOnClickListener(new StoryMap2ConfirmClickListener(this));
            cancelButton.setOnClickListener(new StoryMap2CancelClickListener(this));
            // A full-screen, focusable popup centred on l_root_view. The background drawable and
            // setOutsideTouchable together allow dismissal by an outside touch.
            startDialog = new PopupWindow(view, ToastUtils.getScreenWidth(context), ToastUtils.getScreenHeight(context), true);
            startDialog.setBackgroundDrawable(new ColorDrawable());
            startDialog.setOutsideTouchable(true);
            startDialog.showAtLocation((View) findViewById(R.id.l_root_view), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Inflates one point view, puts the name in both labels and shows only one of them, chosen by
     * side. The id sort + 1000 is what highlightPoint and the sibling rules in addPointViews rely
     * on, so point 5 has to be id 1005.
     */
    private View createPointView(int sort, String pointName, int side) {
        View pointView = inflater.inflate(R.layout.item_map_point_view, null);
        TextView leftText = (TextView)pointView.findViewById(R.id.map_point_left);
        TextView rightText = (TextView)pointView.findViewById(R.id.map_point_right);
        leftText.setText(pointName);
        rightText.setText(pointName);
        pointView.setId(sort + 1000);
        if(side == leftSide){
            leftText.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
        }else{
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
        }
        // The listener carries the sort and name, so a tap is routed without reading the view's
        // id.
        pointView.setOnClickListener(new PointClickListener(this, sort, pointName));
        return pointView;
    }
}
