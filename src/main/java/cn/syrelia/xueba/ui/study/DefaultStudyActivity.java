/*
 * Runs one study session screen against a remote study service. On creation it loads today's and
 * last week's records from the local database and shows today's minutes and the seven-day average,
 * then passes the StudyMode from the launching intent to the service and starts study for the
 * stored user. While the screen runs, the service's status code and elapsed seconds drive the time
 * text. The finish button, the abandon button and Back each ask the service for the status before
 * choosing a toast or a popup. The quit, result and share popups are built once and reused, while
 * the word-selection popup is rebuilt on every call, and both broadcast receivers live from
 * onCreate to onDestroy.
 */
package cn.syrelia.xueba.ui.study;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.IService;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.widget.XBButton;
import cn.syrelia.xueba.ui.widget.XBTextView;
import cn.syrelia.xueba.ui.widget.XuebaAlertDialog;
import cn.syrelia.xueba.utils.ActionThrottle;
import cn.syrelia.xueba.utils.DbManager;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class DefaultStudyActivity extends BaseActivity {
    @ViewInject(R.id.l_root_view)
    private LinearLayout rootView;
    @ViewInject(R.id.tv_time_label)
    XBTextView timeLabel;
    @ViewInject(R.id.tv_time)
    private XBTextView timeText;
    @ViewInject(R.id.tv_efficiency_label)
    private XBTextView efficiencyLabel;
    @ViewInject(R.id.tv_efficiency)
    XBTextView efficiencyText;
    @ViewInject(R.id.tv_week_avg)
    private XBTextView weekAvgText;
    @ViewInject(R.id.tv_today_time)
    private XBTextView todayTimeText;
    @ViewInject(R.id.tv_dialog)
    private TextView tangsengDialogText;
    @ViewInject(R.id.img_study_tangseng)
    private ImageView tangsengImage;
    @ViewInject(R.id.btn_finish)
    private XBButton finishButton;
    @ViewInject(R.id.btn_abandon)
    private XBButton abandonButton;
    /**
     * Remote interface taken from the application object in onCreate; every status, time and
     * history read on this screen goes through it, and each remote failure is only printed,
     * leaving the method's defaults in place.
     */
    public IService service;
    /**
     * Set only from the launch intent; its period and restPeroid are minutes, which
     * refreshTimeDisplay turns into seconds.
     */
    private StudyMode studyMode;

    private XuebaAlertDialog alertDialog;//alert dialog
    private List<StudyTime> studyRecords;

    PopupWindow resultPopup;
    PopupWindow quitPopup;
    PopupWindow wordSelectedPopup;
    PopupWindow sharePopup;

    /**
     * Starts at 1, so the remaining time is shown first; onTimeToggleClick alternates it between 0
     * and 1.
     */
    private int timeDisplayMode = 1;//0:elapse others:remaining
    private List<StudyTime> todayStudyTimes = new ArrayList<StudyTime>();
    private List<StudyTime> weekStudyTimes = new ArrayList<StudyTime>();
    /**
     * Minutes from records already in the database at onCreate; getCurrentTotalMinutes adds the
     * service's history and the running record on top of it.
     */
    private long todayMinutes = 0;
    private long weekAvgMinutes = 0;

    /**
     * Selects the tip text before it is incremented and is held at maxTapCount; tapStepSize groups
     * the count into image steps.
     */
    private int tangsengTapCount = 0;
    private final int tapStepSize = 5;
    private final int maxTapCount = 10;

    private final BroadcastReceiver studyReceiver = new StudyStatusReceiver(this);
    private BroadcastReceiver closeDialogReceiver = new CloseSystemDialogReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_default_study);
        super.onCreate(savedInstanceState);

        // The service is read once here, and every later call in this activity uses this
        // reference.
        service = XBApplication.getInstance().service;
        IntentFilter filter = new IntentFilter();
        filter.addAction("study_action");
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        context.registerReceiver(studyReceiver, filter);

        if(getIntent() != null && getIntent().getExtras() != null) {
            studyMode = (StudyMode)getIntent().getExtras().getSerializable("StudyMode");
        }

        // Both lists must be loaded before the two averages below, which read them from the
        // fields.
        todayStudyTimes = DbManager.getInstance(context).findTodayStudyTimes();
        weekStudyTimes = DbManager.getInstance(context).findLastWeekStudyTimes();

        weekAvgMinutes = getWeekAvgMinutes();
        todayMinutes = getTodayMinutes();

        weekAvgText.setText("七天平均时长" + weekAvgMinutes + "min");
        todayTimeText.setText("今日已学" + todayMinutes + "min");

        // The study mode is handed to the service before startStudy, which gets the stored user
        // id; any exception from either call is printed and the screen stays open.
        try {
            service.setStudyMode(studyMode);
            service.startStudy(PreferenceProvider.getUserPreference().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //hide tangseng dialog first
        tangsengDialogText.setVisibility(View.GONE);
    }

    /**
     * After a stop, onRestart and then onResume both run, so efficiencyStart is called twice when
     * the user comes back.
     */
    @Override
    protected void onRestart() {
        LogUtils.e("onRestart");
        super.onRestart();

        try {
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
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The text and image are chosen from the count before this tap, and only then does the count
     * rise. The first tap shows dialog1 with image 03 and leaves the count at 1. Once the count is
     * 10, the next tap raises it to 11 and it is clamped back to 10 without animation, so the
     * eleventh and later taps show dialog10 without the slide-in.
     */
    @OnClick(R.id.img_study_tangseng)
    private void onTangsengClick(View view) {
        // A tap refused by ActionThrottle changes nothing, not even the count.
        if(!ActionThrottle.allowAction()) {
            return;
        }

        if(tangsengDialogText.getVisibility() == View.GONE) {
            tangsengDialogText.setVisibility(View.VISIBLE);
        }

        String info = getTangsengDialogText();
        int resId = getTangsengImageRes();

        tangsengImage.setImageResource(resId);
        tangsengDialogText.setText(info);

        //past 10 taps, the tip is no longer animated
        tangsengTapCount++;
        if(tangsengTapCount > maxTapCount) {
            tangsengTapCount = maxTapCount;
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.buttomtip_in);
            tangsengDialogText.startAnimation(anim);
        }
    }

    /**
     * Counts 0 to 8 map to dialog1 through dialog9, and any count of 9 or more maps to dialog10.
     */
    private String getTangsengDialogText() {
        String info = context.getResources().getString(R.string.tangseng_dialog1);

        if(tangsengTapCount == 0) {
            info = context.getResources().getString(R.string.tangseng_dialog1);
        } else if(tangsengTapCount == 1) {
            info = context.getResources().getString(R.string.tangseng_dialog2);
        } else if(tangsengTapCount == 2) {
            info = context.getResources().getString(R.string.tangseng_dialog3);
        } else if(tangsengTapCount == 3) {
            info = context.getResources().getString(R.string.tangseng_dialog4);
        } else if(tangsengTapCount == 4) {
            info = context.getResources().getString(R.string.tangseng_dialog5);
        } else if(tangsengTapCount == 5) {
            info = context.getResources().getString(R.string.tangseng_dialog6);
        } else if(tangsengTapCount == 6) {
            info = context.getResources().getString(R.string.tangseng_dialog7);
        } else if(tangsengTapCount == 7) {
            info = context.getResources().getString(R.string.tangseng_dialog8);
        } else if(tangsengTapCount == 8) {
            info = context.getResources().getString(R.string.tangseng_dialog9);
        } else if(tangsengTapCount >= 9) {
            info = context.getResources().getString(R.string.tangseng_dialog10);
        }

        return info;
    }

    /**
     * The count divided by tapStepSize picks the image: counts 0 to 4 give 03, counts 5 to 14 keep
     * the default 02, and 15 or more give 01. With the count held at 10 by onTangsengClick, the
     * screen shows 03 and then 02.
     */
    private int getTangsengImageRes() {
        int res = R.drawable.study_tangseng_02;

        int quotient = tangsengTapCount / tapStepSize;
        if(quotient == 0) {
            res = R.drawable.study_tangseng_03;
        } else if(quotient == 1) {

        } else if(quotient == 2) {

        } else { //3.4...
            res = R.drawable.study_tangseng_01;
        }

        return res;
    }

    /**
     * Adding one and taking modulo 2 alternates between 1 and 0, and the time is redrawn at once
     * with the new mode.
     */
    @OnClick(R.id.l_time_line)
    private void onTimeToggleClick(View view) {
        timeDisplayMode++;
        timeDisplayMode = timeDisplayMode % 2;
        refreshTimeDisplay();
    }

    /**
     * Status 3 means the task is complete; only then is the service history copied into
     * studyRecords, which the result popup reads when it is first built.
     */
    @OnClick(R.id.btn_finish)
    private void onFinishClick(View view) {
        try {
            if(service.getStudyStatus() != 3) {
                ToastUtils.show(context, "任务还没有完成");
            } else {
                studyRecords = service.getStudyHistory();
                showResultPopup();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the status check fails remotely, the code falls through to the isResolve check as if the
     * task were unfinished.
     */
    @OnClick(R.id.btn_abandon)
    private void onAbandonClick(View view) {
        try {
            if(service.getStudyStatus() == 3) {
                ToastUtils.show(context, "任务已经完成");
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // studyMode comes from the "StudyMode" extra and is dereferenced here (also for Back), so
        // this screen must be started with that extra. isResolve 1 means quitting is refused.
        if (studyMode.isResolve == 1) {
            ToastUtils.show(context, "骚年你的决心呢");
        } else {
            showQuitPopup();
        }
    }

    // status 2: studying, 9: resting, 6-8: the three stages of a period, 3: done
    final void refreshTimeDisplay() {
        // These defaults are used when the remote calls fail: the studying status and zero elapsed
        // seconds.
        int studyStatus = 2;
        long secondTotal = 0;

        try {
            studyStatus = service.getStudyStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            secondTotal = service.getTimeSecond();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        long delta = 0;//seconds

        String mode = "学习中";

        // delta is the length in seconds of the current phase. Stages 6, 7 and 8 split period into
        // 10/15, 3/15 and 2/15, and secondTotal is moved back past the earlier stages. With a
        // period of 15, stage 6 spans 600 s; stage 7 subtracts 600 and spans 180; stage 8
        // subtracts 780 and spans 120. Division comes after the multiplications, in integers.
        if(studyStatus == 2) {
            delta = studyMode.period * 60;
            mode = "学习中";
        } else if(studyStatus == 9) {
            delta = studyMode.restPeroid * 60;
            mode = "休息中";
        } else if(studyStatus == 6) {
            delta = studyMode.period * 60 * 10 / 15;
            mode = "学习中";
        } else if(studyStatus == 7) {
            secondTotal -= studyMode.period * 60 * 10 / 15;
            delta = studyMode.period * 60 * 3 / 15;
            mode = "学习中";
        } else if(studyStatus == 8) {
            secondTotal -= studyMode.period * 60 * 13 / 15;
            delta = studyMode.period * 60 * 2 / 15;
            mode = "学习中";
        } else {
            mode = "任务完成";
            delta = 0;
        }

        // The clamp keeps the remaining time from going negative and the elapsed time from passing
        // the phase length.
        if(secondTotal >= delta) {
            secondTotal = delta;
        }

        // Any other status, such as 3, leaves the time text and label unchanged.
        if (studyStatus == 2
                || studyStatus == 9
                || studyStatus == 6
                || studyStatus == 7
                || studyStatus == 8) {

            if(timeDisplayMode == 0) { //elapse
                // Elapsed time as mm:ss: 754 s gives min 12 and sec 34, shown as 12:34. Minutes
                // are padded to two digits but not capped.
                int min = (int)(secondTotal / 60);
                int sec = (int)((secondTotal - min * 60) % 60);
                String smin = "" + min;
                if (min < 10) {
                    smin = "0" + min;
                }
                String ssec = "" + sec;
                if (sec < 10) {
                    ssec = "0" + sec;
                }
                timeText.setText(smin + ":" + ssec);
                timeLabel.setText(mode);
            } else {
                // Remaining time: a period of 25 in status 2 with 300 s elapsed gives 1500 - 300 =
                // 1200 s, shown as 20:00.
                int min = (int)((delta - secondTotal) / 60);
                int sec = (int)((delta - secondTotal) % 60);
                String smin = "" + min;
                if (min < 10) {
                    smin = "0" + min;
                }
                String ssec = "" + sec;
                if (sec < 10) {
                    ssec = "0" + sec;
                }
                timeText.setText(smin + ":" + ssec);
                timeLabel.setText("剩余时间");
            }

        }
    }

    /**
     * Redraws today's total from getCurrentTotalMinutes, which asks the service for its history
     * and the running record.
     */
    final void refreshTodayTime() {
        long totalMinutes = getCurrentTotalMinutes();
        todayTimeText.setText("今日已学" + totalMinutes + "min");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back answers as the abandon button: a finished task, a refusal or the quit popup. It
        // never finishes this activity, and the key event is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onAbandonClick(null);
        } else {
            // All other keys get the default handling.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both receivers registered in onCreate are removed here.
        unregisterReceiver(studyReceiver);
        unregisterReceiver(closeDialogReceiver);
    }

    /**
     * Any open word popup is dismissed and a new one is inflated on each call. Step 7 shows the
     * step_2 image on the next button, and any other step shows step_3. The popup fills the screen
     * and is focusable, and the empty ColorDrawable background lets an outside touch dismiss it.
     */
    void showWordSelectedPopup(int step) {
        if(wordSelectedPopup != null && wordSelectedPopup.isShowing()) {
            wordSelectedPopup.dismiss();
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_study_word_selected_view, null);

        ImageView nextImage = (ImageView)view.findViewById(R.id.img_next);

        if(step == 7) {
            nextImage.setImageResource(R.drawable.study_word_step_2);
        } else {
            nextImage.setImageResource(R.drawable.study_word_step_3);
        }

        nextImage.setOnClickListener(new NextStepClickListener(this));

        wordSelectedPopup = new PopupWindow(view,
                ToastUtils.getScreenWidth(context),
                ToastUtils.getScreenHeight(context), true);
        wordSelectedPopup.setBackgroundDrawable(new ColorDrawable());
        wordSelectedPopup.setOutsideTouchable(true);
        wordSelectedPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * The popup is built on first use and kept; later calls show it again only when it is not
     * already showing.
     */
    private void showQuitPopup() {
        if(quitPopup == null || !quitPopup.isShowing()) {
            if(quitPopup == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_study_quit_view, null);

                XBTextView coinTextView = (XBTextView)view.findViewById(R.id.tv_study_coin);
                XBTextView expTextView = (XBTextView)view.findViewById(R.id.tv_study_exp);

                XBButton confirmBtn = (XBButton)view.findViewById(R.id.btn_confirm);
                XBButton cancelBtn = (XBButton)view.findViewById(R.id.btn_cancle);
                TextView tipTxt = (TextView)view.findViewById(R.id.tv_quit_context);

                confirmBtn.setText("放弃了");
                tipTxt.setText("骚年，才开始就要放弃了？");

                confirmBtn.setOnClickListener(new QuitStudyClickListener(this));
                cancelBtn.setOnClickListener(new DismissClickListener(this));
                quitPopup = new PopupWindow(view, ToastUtils.getScreenWidth(context),
                        ToastUtils.getScreenHeight(context), true);
                quitPopup.setBackgroundDrawable(new ColorDrawable());
                quitPopup.setOutsideTouchable(true);
            }

            quitPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Coins and minutes are computed from studyRecords only when the popup is first built, so
     * later calls show those same numbers. The confirm button is wired to ExitClickListener.
     */
    private void showResultPopup() {
        if(resultPopup == null || !resultPopup.isShowing()) {
            if(resultPopup == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.pop_study_result_view, null);

                XBTextView coinTextView = (XBTextView)view.findViewById(R.id.tv_study_coin);
                XBTextView expTextView = (XBTextView)view.findViewById(R.id.tv_study_exp);
                XBButton confirmButton = (XBButton)view.findViewById(R.id.btn_confirm);

                int coin = calculateCoins(studyRecords);
                int exp = calculateMinutes(studyRecords);
                coinTextView.setText(coin + "");
                expTextView.setText(exp + "");
                confirmButton.setOnClickListener(new ExitClickListener(this));

                resultPopup = new PopupWindow(view, ToastUtils.getScreenWidth(context),
                        ToastUtils.getScreenHeight(context), true);
                resultPopup.setBackgroundDrawable(new ColorDrawable());
                resultPopup.setOutsideTouchable(true);
            }

            resultPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Each record's duration in milliseconds is divided by 95400.0 and added to the running count,
     * which is truncated to int after every record. Two records of 143100 ms give 1.5, truncated
     * to 1, and then 1 + 1.5, truncated to 2. A null or empty list gives 0.
     */
    private int calculateCoins(List<StudyTime> records) {
        int count = 0;
        if(records != null && records.size() != 0) {
            for(StudyTime studyTime : records) {
                count = (int)((float)((studyTime.endTime - studyTime.startTime) / 95400.0) + count);
            }
        }

        return count;
    }

    /**
     * Same scheme with 60000 ms per minute, truncated after each record: two records of 90000 ms
     * give 1 and then 2, not 3.
     */
    private int calculateMinutes(List<StudyTime> records) {
        int count = 0;
        if(records != null && records.size() != 0) {
            for(StudyTime studyTime : records) {
                count = (int)((float)((studyTime.endTime - studyTime.startTime) / 60000.0) + count);
            }
        }

        return count;
    }

    /**
     * The total duration of last week's records is divided by seven days' worth of minutes,
     * however many days had records; 420 minutes in total gives 60.
     */
    private long getWeekAvgMinutes() {
        long minutes = 0;
        if(weekStudyTimes != null && weekStudyTimes.size() != 0) {
            long total = 0;
            for(StudyTime studyTime : weekStudyTimes) {
                total += studyTime.endTime - studyTime.startTime;
            }
            minutes = total/(60 * 1000 * 7);
        }

        return minutes;
    }

    /**
     * Truncates once, on the summed duration: records of 90000 ms and 90000 ms give 3 minutes.
     */
    private long getTodayMinutes() {
        long minutes = 0;
        if(todayStudyTimes != null && todayStudyTimes.size() != 0) {
            long total = 0;
            for(StudyTime studyTime : todayStudyTimes) {
                total += studyTime.endTime - studyTime.startTime;
            }
            minutes = total/(60 * 1000);
        }

        return minutes;
    }

    /**
     * Adds three parts, each truncated to whole minutes on its own: learnTime summed over the
     * service history, todayMinutes from onCreate, and the current record's learnTime when its
     * status is 0. A remote failure makes its part count as zero.
     */
    private long getCurrentTotalMinutes() {
        long total = 0;
        List<StudyTime> pendingTimes = null;

        try {
            pendingTimes = service.getStudyHistory();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if(pendingTimes != null) {
            for(StudyTime studyTime : pendingTimes) {
                total += studyTime.learnTime;
            }
        }
        long minutes = total/(60 * 1000);
        minutes += todayMinutes;

        long learnTime = 0;
        try {
            StudyTime studyTime = service.getCurrentStudy();
            if(studyTime != null && studyTime.status == 0) {
                learnTime += studyTime.learnTime;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        minutes += learnTime/(60 * 1000);

        return minutes;
    }

    /**
     * The popup is built once and shown when it is not already showing; its confirm button is
     * wired to WeixinWarnClickListener.
     */
    private void showSharePopup() {
        if(sharePopup == null || !sharePopup.isShowing()) {
            if(sharePopup == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_weixin_share_view, null);

                XBButton confirmBtn = (XBButton)view.findViewById(R.id.btn_confirm);
                confirmBtn.setOnClickListener(new WeixinWarnClickListener(this));

                sharePopup = new PopupWindow(view, ToastUtils.getScreenWidth(context),
                        ToastUtils.getScreenHeight(context), true);
                sharePopup.setBackgroundDrawable(new ColorDrawable());
                sharePopup.setOutsideTouchable(true);
            }

            sharePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }
}
