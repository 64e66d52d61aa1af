/*
 * Runs one study session screen backed by the application's study service. onCreate reads the mode
 * and resume data from the intent, totals today's and the last week's stored study from the
 * database, and then starts a new session or resumes one. refreshTimeDisplay polls the service for
 * status and elapsed seconds. The finish, abandon and back paths branch on the service status, and
 * quit, result and share popups are built once and reused, while the word popup is rebuilt each
 * time. Broadcast receivers and the EventBus registration made in onCreate are released in
 * onDestroy.
 */
package cn.syrelia.xueba.ui.study;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.IService;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.widget.XBButton;
import cn.syrelia.xueba.ui.widget.XBTextView;
import cn.syrelia.xueba.ui.widget.XuebaAlertDialog;
import cn.syrelia.xueba.utils.AppStateChecker;
import cn.syrelia.xueba.utils.DbManager;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

/*****
 * 学习页面，数据绑定service
 */
public class StudyActivity extends BaseActivity {

    @ViewInject(R.id.f_root_view)
    private FrameLayout     rootView;
    @ViewInject(R.id.tv_time_label)
    XBTextView              timeLabel;                 // 时间的标识，显示学习中或剩余时间等
    @ViewInject(R.id.tv_time)
    private XBTextView      timeView;                  // 显示时间
    @ViewInject(R.id.tv_efficiency_label)
    private XBTextView      efficiencyLabel;           // 效率显示的标识
    @ViewInject(R.id.tv_efficiency)
    XBTextView              efficiencyView;            // 显示效率
    @ViewInject(R.id.tv_week_avg)
    private XBTextView      weekAvgView;              // 显示七天平均时长
    @ViewInject(R.id.tv_today_time)
    private XBTextView      todayTimeView;              // 显示今日已学时长
    @ViewInject(R.id.btn_finish)
    private XBButton        finishButton;
    @ViewInject(R.id.btn_abandon)
    private XBButton        abandonButton;


    /**
     * Taken from the intent's "StudyMode" extra. period and restPeroid are minutes and are turned
     * into seconds in refreshTimeDisplay.
     */
    private StudyMode       studyMode;
    private int             displayMode = 1;          // 0:正计时，1：倒计时
    private List<StudyTime> todayStudyTimes = new ArrayList<>(); // 今日学习列表
    private List<StudyTime> weekStudyTimes = new ArrayList<>(); // 近七天学习列表

    private long            todayMinutes = 0;              // 今日已学分钟数
    private long            weekAvgMinutes = 0;            // 七天平均分钟数
    private boolean         shareDone = false;
    /**
     * Comes from the "isBack2Main" extra. When true, onCreate resumes the given StudyTime, and
     * leaving a finished or shared session opens MainActivity instead of only finishing.
     */
    boolean                 isBackToMain = false;

    /**
     * Passed with currentStudyTime to startStudyWithStudyTime when resuming.
     */
    private String          studyEventUuid;
    private StudyTime       currentStudyTime;

    /**
     * Copied once from the application in onCreate and used by this activity's remote calls and by
     * the share click listener.
     */
    public IService         service;


    private  XuebaAlertDialog quitDialog;

    // 结果页展示
    PopupWindow resultPopup;
    // 退出页展示
    PopupWindow quitPopup;
    // 单词页展示
    PopupWindow wordPopup;

    // 分享设置页
    PopupWindow sharePopup; // 分享页

    /**
     * Filled from the service history when finish is pressed at status 3, and read when the result
     * popup is first built.
     */
    private List<StudyTime> studyRecords;               // 学习结果反馈

    // 学习状态接收广播器
    private final BroadcastReceiver studyStatusReceiver = new StudyReceiver(this);

    private UMShareListener         shareListener       = new StudyShareListener(this);

    private BroadcastReceiver       closeDialogReceiver = new CloseSystemDialogReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_study);
        super.onCreate(savedInstanceState);
        service = XBApplication.getInstance().service;

        // Enables onEvent(NamedParams); this is paired with the unregister call in onDestroy.
        de.greenrobot.event.EventBus.getDefault().register(this);

        // 注册学习状态广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("study_action");
        context.registerReceiver(studyStatusReceiver, intentFilter);

        IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Listens for the system close-dialogs broadcast. Both receivers are unregistered in
        // onDestroy.
        registerReceiver(closeDialogReceiver, dialogFilter);

        // Without extras the fields keep their defaults: studyMode null and isBackToMain false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            studyMode = (StudyMode) getIntent().getExtras().getSerializable("StudyMode");
            isBackToMain = getIntent().getExtras().getBoolean("isBack2Main", false);
            currentStudyTime = (StudyTime) getIntent().getExtras().getSerializable("StudyTime");
            studyEventUuid = getIntent().getExtras().getString("StudyEventUUid");
        }

        // 获取今日学习列表
        todayStudyTimes = DbManager.getInstance(context).findTodayStudyTimes();
        weekStudyTimes = DbManager.getInstance(context).findLastWeekStudyTimes();
        // Both totals read the database lists loaded just above, so those lists must be assigned
        // first.
        weekAvgMinutes = computeWeekAvgMinutes();
        todayMinutes = computeTodayMinutes();
        weekAvgView.setText("七天平均时长" + weekAvgMinutes + "min");
        todayTimeView.setText("今日已学" + todayMinutes + "min");

        try {
            // 设置学习模式并开始学习

            service.setStudyMode(studyMode);
            // A new session starts for the stored user id. Otherwise the session resumes from the
            // intent's StudyTime and event id, and efficiency shows 0%.
            if (!isBackToMain) {
                // 开始学习
                service.startStudy(PreferenceProvider
                        .getUserPreference().getUserId());
            } else {
                LogUtils.e("studyEventUUid :" + studyEventUuid);
                efficiencyView.setText("0%");
                service.startStudyWithStudyTime(currentStudyTime,
                        studyEventUuid, PreferenceProvider.getUserPreference().getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        LogUtils.e("onRestart");
        super.onRestart();
        try {
            // Per the Activity lifecycle, onRestart is followed by onStart and onResume, so
            // returning from the background calls efficiencyStart twice.
            service.efficiencyStart();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            service.efficiencyStart();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    @OnClick(R.id.tv_time)
    private void onToggleDisplayClick(View view) {
        // Alternates between 1 and 0 and redraws at once.
        displayMode++;
        displayMode = displayMode % 2;
        refreshTimeDisplay();
    }

    @OnClick(R.id.btn_finish)
    private void onResultClick(View view) {
        try {
            // Only status 3 counts as finished here. Any other status shows a "not finished yet"
            // toast.
            if (service.getStudyStatus() == 3) {
                studyRecords = service.getStudyHistory();
                showResultPopup();
            } else {
                ToastUtils.show(context, "任务还没有完成");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.btn_abandon)
    private void onQuitClick(View view) {
        try {
            if (service.getStudyStatus() == 3) {
                if (isBackToMain) {
                    openActivityRight(MainActivity.class, null, true);
                } else {
                    finish();
                }
                return;
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        if (studyMode.isResolve == 1) {
            showQuitPopup();
        } else {
            try {
                service.quitStudy();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Maps the service status to a phase length in seconds. Status 2 is a study round of period
     * minutes and 9 is a rest of restPeroid minutes. Statuses 6, 7 and 8 split the period into
     * 10/15, 3/15 and 2/15 slices, with elapsed time moved to each slice's start. Other statuses
     * draw nothing.
     */
    final void refreshTimeDisplay() {
        // If the status call fails, 2 is assumed, so the study timer still draws.
        int status = 2;
        try {
            status = service.getStudyStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        long currentTimeValue = 0;
        try {
            currentTimeValue = service.getTimeSecond();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        long totalValue = 0L;
        String label = "";
        if (status == 2) {
            totalValue = studyMode.period * 60;
            label = "学习中";
        } else if (status == 9) {
            totalValue = studyMode.restPeroid * 60;
            label = "休息中";
        } else if (status == 6) {

            // With period 30, this slice is 1800 * 10 / 15 = 1200 s.
            totalValue = studyMode.period * 60 * 10 / 15;
            label = "学习中";
        } else if (status == 7) {
            // With period 30 and 1500 s elapsed: 1500 - 1200 = 300 s into a 1800 * 3 / 15 = 360 s
            // slice.
            currentTimeValue -= studyMode.period * 60 * 10 / 15;
            totalValue = studyMode.period * 60 * 3 / 15;
            label = "学习中";
        } else if (status == 8) {
            // With period 30 and 1700 s elapsed: 1700 - 1560 = 140 s into a 240 s slice.
            currentTimeValue -= studyMode.period * 60 * 13 / 15;
            totalValue = studyMode.period * 60 * 2 / 15;
            label = "学习中";
        } else {
            label = "任务完成";
        }
        // Clamping keeps the countdown from going negative. For example, 1300 s in a 1200 s slice
        // shows 20:00 elapsed and 00:00 remaining.
        if (currentTimeValue >= totalValue) {
            currentTimeValue = totalValue;
        }

        if (status == 2 || status == 9 || status == 6
                || status == 7 || status == 8) {

            if (displayMode == 0) {
                // 125 s shows "02:05".
                int min = (int) (currentTimeValue / 60);
                int sec = (int) ((currentTimeValue - min * 60) % 60);
                String xMinutes = min < 10 ? "0" + min : "" + min;
                String xSeconds = sec < 10 ? "0" + sec : "" + sec;
                timeView.setText(xMinutes + ":" + xSeconds);
                timeLabel.setText(label);
            } else {
                // Remaining time is total minus elapsed. For example, 1200 - 125 = 1075 s shows
                // 17:55 under the fixed remaining-time label.
                int min = (int) ((totalValue - currentTimeValue) / 60);
                int sec = (int) ((totalValue - currentTimeValue) % 60);
                String xMinutes = min < 10 ? "0" + min : "" + min;
                String xSeconds = sec < 10 ? "0" + sec : "" + sec;
                timeView.setText(xMinutes + ":" + xSeconds);
                timeLabel.setText("剩余时间");
            }

        }

    }

    /**
     * Unlike the database-only figure set in onCreate, this total includes the current session.
     */
    final void refreshTodayTime() {
        long todayTotalTime = computeTodayStudyTime();
        todayTimeView.setText("今日已学" + todayTotalTime + "min");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back returns false without calling super, so default back handling is skipped and exit
        // goes through the same branches as the abandon button. Other keys defer to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (service.getStudyStatus() == 3) {
                    if (isBackToMain) {
                        openActivityRight(MainActivity.class, null, true);
                    } else {
                        finish();
                    }
                    return result;
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            if (studyMode.isResolve == 1) {
                showQuitPopup();
            } else {
                try {
                    service.quitStudy();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Replaces any showing word popup with a new full-screen one. Status 7 shows the step-2 image
     * and any other value shows step 3. The image's click goes to a StudyNextStepClickListener
     * bound to this activity.
     */
    void showWordPopup(int status) {
        if (wordPopup != null && wordPopup.isShowing()) {
            wordPopup.dismiss();
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.dialog_study_word_selected_view, null);
        ImageView nextImage = (ImageView) view.findViewById(R.id.img_next);
        if (status == 7)
            nextImage.setImageResource(R.drawable.study_word_step_2);
        else
            nextImage.setImageResource(R.drawable.study_word_step_3);

        nextImage.setOnClickListener(new StudyNextStepClickListener(this));

        wordPopup = new PopupWindow(view, ToastUtils.getScreenWidth(context), ToastUtils.getScreenHeight(context), true);
        // A non-null background is what lets outside touches dismiss the popup on older Android
        // versions.
        wordPopup.setBackgroundDrawable(new ColorDrawable());
        // 设置点击窗口外边窗口消失
        wordPopup.setOutsideTouchable(true);
        // Made non-focusable before showing, so key events such as back stay with the activity.
        wordPopup.setFocusable(false);
        // 设置全屏显示
        wordPopup.showAtLocation(this.rootView, Gravity.CENTER, 0, 0);
    }

    private void showQuitPopup() {
        // A call while the popup is already showing does nothing. Otherwise the popup is built on
        // first use and reused afterwards.
        if (quitPopup != null && quitPopup.isShowing()) {
            return;
        }
        if (quitPopup == null) {
            // 利用layoutInflater获得View
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_study_quit_view, null);
            XBTextView coinView = (XBTextView) view.findViewById(R.id.tv_study_coin);
            XBTextView expView = (XBTextView) view.findViewById(R.id.tv_study_exp);
            XBButton confirmButton = (XBButton) view.findViewById(R.id.btn_confirm);
            XBButton dismissButton = (XBButton) view.findViewById(R.id.btn_cancle);

            confirmButton.setOnClickListener(new StudyResetClickListener(this));

            dismissButton.setOnClickListener(new StudyDismissClickListener(this));
            quitPopup = new PopupWindow(view, ToastUtils.getScreenWidth(context), ToastUtils.getScreenHeight(context), true);
            quitPopup.setBackgroundDrawable(new ColorDrawable());
            // 设置点击窗口外边窗口消失
            quitPopup.setOutsideTouchable(true);

        }
        quitPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

    }

    private void showResultPopup() {
        if (resultPopup != null && resultPopup.isShowing()) {
            return;
        }
        if (resultPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.pop_study_result_view, null);
            XBTextView coinView = (XBTextView) view.findViewById(R.id.tv_study_coin);
            XBTextView expView = (XBTextView) view.findViewById(R.id.tv_study_exp);
            XBButton confirmButton = (XBButton) view.findViewById(R.id.btn_confirm);

            // Coin and exp are computed only when the popup is first built, so a reused popup
            // keeps its first figures.
            int coin = computeCoin(studyRecords);
            int exp = computeExp(studyRecords);

            coinView.setText("" + coin);
            expView.setText("" + exp);

            confirmButton.setOnClickListener(new StudyFinishClickListener(this));

            resultPopup = new PopupWindow(view, ToastUtils.getScreenWidth(context), ToastUtils.getScreenHeight(context), true);
            resultPopup.setBackgroundDrawable(new ColorDrawable());
            // 设置点击窗口外边窗口消失
            resultPopup.setOutsideTouchable(true);

        }
        resultPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

    }

    /**
     * Adds each record's duration in ms divided by 95400, truncating the total to an int after
     * each addition. For example, two records of 143100 ms (1.5 each) give (int)1.5 = 1, then
     * (int)2.5 = 2, not 3.
     */
    private int computeCoin(List<StudyTime> apartTimeList) {
        int coin = 0;
        if (apartTimeList != null && apartTimeList.size() != 0) {
            for (StudyTime time : apartTimeList) {
                if (time != null)
                    coin = (int) ((float) ((time.endTime - time.startTime) / 95400.0) + coin);
            }
        }
        return coin;
    }

    /**
     * Same per-step truncation in minutes. For example, two records of 90000 ms give 1 and then 2.
     */
    private int computeExp(List<StudyTime> apartTimeList) {
        int exp = 0;
        if (apartTimeList != null && apartTimeList.size() != 0) {
            for (StudyTime time : apartTimeList) {
                if (time != null)
                    exp = (int) ((float) ((time.endTime - time.startTime) / 60000.0) + exp);
            }
        }
        return exp;
    }

    private long computeWeekAvgMinutes() {
        long time = 0;
        if (weekStudyTimes != null && weekStudyTimes.size() != 0) {
            for (StudyTime mTime : weekStudyTimes) {
                if (mTime != null)
                    time += (mTime.endTime - mTime.startTime);
            }
            // Divides by 7 days of 60000 ms whatever the number of days studied. For example,
            // 2100000 ms gives 5 min.
            time = time / (60000 * 7);
        }
        return time;
    }

    private long computeTodayMinutes() {
        long time = 0;
        if (todayStudyTimes != null && todayStudyTimes.size() != 0) {
            for (StudyTime todayTime : todayStudyTimes) {
                if (todayTime != null)
                    time += (todayTime.endTime - todayTime.startTime);
            }
            // Whole minutes, truncated, so 150000 ms gives 2.
            time = time / (60000);
        }
        return time;
    }

    /**
     * Binder entries in milliseconds plus todayMinutes, then the running round's learnTime, all as
     * minutes.
     */
    private long computeTodayStudyTime() {
        List<StudyTime> history = null;
        try {
            // On failure the history stays null, and only todayMinutes plus the running round
            // count.
            history = service.getStudyHistory();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Milliseconds of this session's finished rounds; todayMinutes is added after the divide.
        long time = 0;
        if (history != null) {
            for (StudyTime mtime : history) {
                if (mtime != null)
                    time = time + (mtime.endTime - mtime.startTime);
            }
        }
        time = time / (60000);
        time = time + todayMinutes;

        StudyTime studyTime = null;
        try {
            studyTime = service.getCurrentStudy();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        long rTime = 0;
        // A finished round (rest, end) is already in the service's history.
        if (studyTime != null && studyTime.status == 0) {
            rTime = studyTime.learnTime;
        }
        // The running round is truncated on its own. For example, 150000 ms of history gives 2,
        // plus todayMinutes 10 gives 12, and learnTime 100000 adds 1 for a total of 13.
        return time + rTime / 60000;
    }

    /**
     * Uses the same build-once pattern. The confirm button's WeixinShareClickListener either
     * shares or quits the session.
     */
    final void showSharePopup() {

        if (sharePopup != null && sharePopup.isShowing()) {
            return;
        }
        if (sharePopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_weixin_share_view, null);
            XBButton confirmButton = (XBButton) view.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(new WeixinShareClickListener(this));

            sharePopup = new PopupWindow(view, ToastUtils.getScreenWidth(context), ToastUtils.getScreenHeight(context), true);
            sharePopup.setBackgroundDrawable(new ColorDrawable());
            // 设置点击窗口外边窗口消失
            sharePopup.setOutsideTouchable(true);
        }
        sharePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }


    public void onEvent(NamedParams mp) {
        // Only a "study_share_event" that arrives while a share popup exists ends the session. It
        // then leaves the screen, opening MainActivity when isBackToMain.
        if ("study_share_event".equals(mp.name) && sharePopup != null) {
            sharePopup.dismiss();
            shareDone = false;
            try {
                service.quitStudy();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (isBackToMain) {
                openActivityRight(MainActivity.class, null, true);
            } else {
                finish();
            }
        }
    }

    /**
     * Shares the logo image with the share text to WeChat Moments through the share SDK, and
     * results go to shareListener.
     */
    public void shareToWeixinCircle() {
        UMImage image = new UMImage(StudyActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
        image.a_3 = AppStateChecker.getShareText();
        image.e("http://m.app.so.com");

        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).withText(AppStateChecker.getShareText())
                .withTitle(AppStateChecker.getShareText()).withMedia(image).withTargetUrl("http://m.app.so.com").share();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on the registrations made in onCreate.
        unregisterReceiver(studyStatusReceiver);
        unregisterReceiver(closeDialogReceiver);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }
}
