/*
 * The home screen shows the stored user's name, level, coins and photo, and opens the study,
 * custom-mode, story, statistics and setting screens. On create it draws the user from
 * UserPreference at once, then asks the server for fresh data; MainUserInfoCallback stores that
 * data and calls showUser again. The activity is registered on EventBus for NamedParams and
 * repeats this draw-then-fetch on login or profile events. The three PopupWindows all anchor on
 * rootView: the mode and login popups are built once and reused, while the study-setting popup is
 * rebuilt on every show.
 */
package cn.syrelia.xueba.ui.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.callbacks.EditTextFocuser;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.entity.User;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.setting.SettingActivity;
import cn.syrelia.xueba.ui.story.StoryMapActivity2;
import cn.syrelia.xueba.ui.study.StatisticsActivity;
import cn.syrelia.xueba.ui.user.UserAchieveInfoActivity;
import cn.syrelia.xueba.ui.widget.XBEditTextOnFucus;
import cn.syrelia.xueba.ui.widget.XBTextView;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.StringUtils;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：用户信息，开始学习(默认模式)，自定义模式(番茄、考研、背单词)，故事模式，统计和设置
 */
public class MainActivity extends BaseActivity {
    /**
     * This is the anchor for showAtLocation in all three popups.
     */
    @ViewInject(R.id.l_root_view)
    private View rootView;
    @ViewInject(R.id.img_head_photo)
    private ImageView headPhotoView;
    @ViewInject(R.id.tv_user_name)
    private TextView nameView;
    @ViewInject(R.id.tv_user_level)
    private TextView levelView;
    @ViewInject(R.id.tv_coin)
    private TextView coinView;

    // 设置学习时间
    PopupWindow studySetPopup;
    // 选择自定义模式
    PopupWindow modePopup;
    // 提示登录
    PopupWindow loginPopup;

    // 从主页登录后，登录页面发回的事件
    private final String loginEventCode = "login_main";

    /**
     * Built in onCreate before showUser reads it. The login image shows while a photo loads or
     * when its URL is empty. Images are cached in memory and on disk and drawn with corners
     * rounded by 5.
     */
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. showUser, called a few lines later, reads
        // nameView and the other injected views, so they must be bound by then.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.login_image)
                .showImageOnLoading(R.drawable.login_image).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(5)).build();
        // Registration lasts until onDestroy, where the matching unregister drops the bus's
        // reference to this activity.
        de.greenrobot.event.EventBus.getDefault().register(this);
        showUser();
        requestUser();
    }

    /**
     * 已登录时从服务器取用户资料(userInfoUrl)，存好后 MainUserInfoCallback 再显示
     */
    private void requestUser() {
        User user = PreferenceProvider.getUserPreference().getUser();
        // Only a logged-in user is fetched. With no stored user nothing is sent, and the header
        // keeps the logged-out text from showUser.
        if (user != null) {
            List<HttpRequestParamEntity> params = new ArrayList<HttpRequestParamEntity>();
            params.add(new HttpRequestParamEntity("uid", user.uid));
            // The reply arrives later on MainUserInfoCallback. That callback holds this activity
            // and redraws it only when the reply has code "10000".
            RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.userInfoUrl, params,
                    new MainUserInfoCallback(this));
        }
    }

    /**
     * 已登录时显示昵称、等级、金币和头像
     */
    final void showUser() {
        User user = PreferenceProvider.getUserPreference().getUser();
        if (user != null) {
            // An empty or missing nickname shows the placeholder 昵称 rather than a blank label.
            nameView.setText(StringUtils.isEmpty(user.nickname) ? "昵称" : user.nickname);
            levelView.setText("lv" + user.level);
            coinView.setText(user.coins);
            ImageLoader.getInstance().displayImage(user.photo, headPhotoView, imageOptions);
        } else {
            nameView.setText("点击登录");
            levelView.setText("");
            coinView.setText("0");
            headPhotoView.setImageResource(R.drawable.login_image);
        }
    }

    @OnClick(R.id.img_head_photo)
    private void onHeadClick(View view) {
        // The login state is checked at click time, so the choice follows the current state rather
        // than the state when the screen was created.
        if (PreferenceProvider.getUserPreference().getUser() == null) {
            showLoginPopup();
        } else {
            openActivity(UserAchieveInfoActivity.class);
        }
    }

    @OnClick(R.id.img_start_study)
    private void onStartStudyClick(View view) {
        // This button always uses the default mode; custom modes reach showStudySetPopup through
        // onClick with the item's tag.
        showStudySetPopup(StudyMode.MODE_DEFAULT);
    }

    @OnClick(R.id.l_mode_customer)
    private void onCustomModeClick(View view) {
        showModePopup();
    }

    @OnClick(R.id.l_mode_story)
    private void onStoryModeClick(View view) {
        openActivity(StoryMapActivity2.class);
    }

    @OnClick(R.id.l_tongji)
    private void onStatisticsClick(View view) {
        openActivity(StatisticsActivity.class);
    }

    @OnClick(R.id.l_setting)
    private void onSettingClick(View view) {
        openActivity(SettingActivity.class);
    }

    /**
     * 模式列表的一项(tag 是 StudyMode 的模式)打开设置时间；登录提示的取消关闭提示
     */
    @Override
    public void onClick(View v) {
        // Mode list items carry an Integer tag set in showModePopup, which tells them apart from
        // other views sharing this listener. The login popup's cancel button has no such tag and
        // falls to the id check. The study popup's cancel uses DismissListener, so it never
        // reaches this method.
        if (v.getTag() instanceof Integer) {
            showStudySetPopup((Integer) v.getTag());
        } else if (v.getId() == R.id.btn_cancle) {
            // Non-null here, because only the login popup's cancel button is wired to this
            // listener.
            loginPopup.dismiss();
        } else {
            super.onClick(v);
        }
    }

    private void showModePopup() {
        if (modePopup == null) {
            // Built lazily on the first call; later calls reuse the same window and items.
            LinearLayout modeList = new LinearLayout(context);
            modeList.setOrientation(LinearLayout.VERTICAL);
            modeList.setBackgroundResource(R.drawable.mode_popup_bg);
            String[] modeNames = {"番茄模式", "考研模式", "背单词模式"}; // MODE_TOMATO, MODE_MBA, MODE_WORD
            // The loop value is both the mode stored in the tag and the index into modeNames. So
            // MODE_TOMATO must be 0 and MODE_WORD must be 2 for the three names to line up; for
            // example, mode 1 picks 考研模式.
            for (int mode = StudyMode.MODE_TOMATO; mode <= StudyMode.MODE_WORD; mode++) {
                XBTextView item = new XBTextView(context);
                item.setText(modeNames[mode]);
                item.setPadding(40, 20, 40, 20);
                item.setTag(mode);
                item.setOnClickListener(this);
                modeList.addView(item);
            }
            // The last argument, true, makes the popup focusable. With a background drawable and
            // outside-touchable also set, a touch outside the list dismisses it.
            modePopup = new PopupWindow(modeList, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            modePopup.setBackgroundDrawable(new ColorDrawable());
            modePopup.setOutsideTouchable(true);
        }
        modePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * 设置学习时间、休息时间、周期和决心模式，确定后按 mode 开始学习
     */
    private void showStudySetPopup(int mode) {
        // The view is inflated anew on each call, so the inputs start from the layout's defaults
        // and the previous popup's views are dropped.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_study_set_time_view, null);
        XBEditTextOnFucus studyTimeInput = (XBEditTextOnFucus) view.findViewById(R.id.tv_study_time);
        XBEditTextOnFucus restTimeInput = (XBEditTextOnFucus) view.findViewById(R.id.tv_rest_time);
        XBEditTextOnFucus cycleInput = (XBEditTextOnFucus) view.findViewById(R.id.tv_studyt_count);
        // 输入框失去焦点后不能再触摸获得焦点，点击时重新获取
        studyTimeInput.setOnClickListener(new EditTextFocuser(studyTimeInput));
        restTimeInput.setOnClickListener(new EditTextFocuser(restTimeInput));
        cycleInput.setOnClickListener(new EditTextFocuser(cycleInput));
        ToggleButton resolveToggle = (ToggleButton) view.findViewById(R.id.tbtn_resolve);
        // The confirm listener receives the three inputs, the resolve toggle and the mode chosen
        // when this popup was opened.
        view.findViewById(R.id.btn_confirm).setOnClickListener(new StartStudyListener(this,
                studyTimeInput, restTimeInput, cycleInput, resolveToggle, mode));
        view.findViewById(R.id.btn_cancle).setOnClickListener(new DismissListener(this));
        // The popup is sized to the full screen from the screen metrics, so it covers the page
        // behind it. It is focusable so the inputs can take the keyboard.
        studySetPopup = new PopupWindow(view, ToastUtils.getScreenWidth(context),
                ToastUtils.getScreenHeight(context), true);
        studySetPopup.setBackgroundDrawable(new ColorDrawable());
        studySetPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private void showLoginPopup() {
        // Built once, then shown again on later taps while the user is logged out.
        if (loginPopup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_login_view, null);
            // loginEventCode lets onEvent recognise a login that was started from this screen.
            view.findViewById(R.id.btn_login).setOnClickListener(new LoginRedirectListener(this, loginEventCode));
            view.findViewById(R.id.btn_cancle).setOnClickListener(this);
            loginPopup = new PopupWindow(view, ToastUtils.getScreenWidth(context),
                    ToastUtils.getScreenHeight(context), true);
            loginPopup.setBackgroundDrawable(new ColorDrawable());
            loginPopup.setOutsideTouchable(true);
        }
        loginPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * 登录或注册后、资料或头像保存后，显示存好的用户信息并从服务器重新取
     */
    public void onEvent(NamedParams params) {
        // Only these three names trigger the redraw and refetch; any other NamedParams posted on
        // the bus is ignored.
        if ("login_MainActivity".equals(params.name) || loginEventCode.equals(params.name)
                || "main_update_head_photo".equals(params.name)) {
            showUser();
            requestUser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this unregister, the bus would keep delivering events to a finished activity.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }
}
