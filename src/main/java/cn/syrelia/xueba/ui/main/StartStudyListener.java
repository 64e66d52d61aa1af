/*
 * Checks the study-time, rest-time and cycle fields of the study-settings popup and, when they
 * pass, packs them into a StudyMode and opens a study screen. The checks run in order, and the
 * first one that fails shows a toast and stops. First come empty fields, then a study time under
 * 3, then more than 5 cycles, and last a rest under 1 minute when there is at least one cycle. On
 * success the settings popup and any mode popup are closed before the study activity starts.
 */
package cn.syrelia.xueba.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.ui.study.DefaultStudyActivity;
import cn.syrelia.xueba.ui.study.StudyActivity;
import cn.syrelia.xueba.ui.widget.XBEditTextOnFucus;
import cn.syrelia.xueba.utils.StringUtils;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.util.LogUtils;

/**
 * 开始学习
 */
class StartStudyListener implements View.OnClickListener {
    final MainActivity activity;

    private final XBEditTextOnFucus studyTimeInput;

    private final XBEditTextOnFucus restTimeInput;

    private final XBEditTextOnFucus cycleInput;

    private final ToggleButton resolveToggle;

    /**
     * Mode constant copied into StudyMode.mode; it also picks the target screen, with MODE_DEFAULT
     * going to DefaultStudyActivity and every other value to StudyActivity.
     */
    private final int studyMode;

    StartStudyListener(MainActivity activity, XBEditTextOnFucus studyTimeInput, XBEditTextOnFucus restTimeInput, XBEditTextOnFucus cycleInput, ToggleButton resolveToggle, int studyMode) {
        this.activity = activity;
        this.studyTimeInput = studyTimeInput;
        this.restTimeInput = restTimeInput;
        this.cycleInput = cycleInput;
        this.resolveToggle = resolveToggle;
        this.studyMode = studyMode;
    }

    @Override
    public void onClick(View v) {
        try {
            if (StringUtils.isEmpty(studyTimeInput.getText().toString())) {
                ToastUtils.show(activity.context, "请输入学习时间");
            } else if (StringUtils.isEmpty(restTimeInput.getText().toString())) {
                ToastUtils.show(activity.context, "请输入休息时间");
            } else if (StringUtils.isEmpty(cycleInput.getText().toString())) {
                ToastUtils.show(activity.context, "请输入周期");
            } else {
                // Parsing starts only after all three fields are known to be non-empty.
                int studyTime = Integer.parseInt(studyTimeInput.getText().toString());
                if(studyTime<3){
                    ToastUtils.show(activity.context, "骚年学习时间小于3分钟你能学什么啊");
                }else{
                    int cycle = Integer.parseInt(cycleInput.getText().toString());
                    // Only an upper bound is checked, so a count of exactly 5 passes.
                    if(cycle>5){
                        ToastUtils.show(activity.context, "骚年,这么多周期，你会累坏的,不要超过5个周期啊");
                    }else{
                        int restTime = Integer.parseInt(restTimeInput.getText().toString());
                        // Zero cycles skip the rest check, so cycle 0 with rest 0 is accepted,
                        // while cycle 2 with rest 0 is refused.
                        if(cycle>0&&restTime<1){
                            ToastUtils.show(activity.context, "骚年,休息时间不能少于1分钟啊");
                        }else{
                            boolean isResolve = resolveToggle.isChecked();
                            LogUtils.e("isResolve " + isResolve);
                            StudyMode mode = new StudyMode();
                            // The toggle becomes an int flag: 1 when checked, 0 otherwise.
                            if (isResolve) {
                                mode.isResolve = 1;
                            } else {
                                mode.isResolve = 0;
                            }
                            mode.mode = studyMode;
                            // The typed numbers go straight in: period takes the study time,
                            // restCount the cycle count and restPeroid the rest time.
                            mode.period = studyTime;
                            mode.restCount = cycle;
                            mode.restPeroid = restTime;
                            activity.studySetPopup.dismiss();
                            // The mode popup may not exist, so it is null-checked, while the
                            // settings popup is dismissed without a check.
                            if (activity.modePopup != null)
                                activity.modePopup.dismiss();
                            Bundle bundle = new Bundle();
                            // The key "StudyMode" must match what StudyActivity reads from its
                            // extras. The default mode (main screen's start button) studies in
                            // DefaultStudyActivity.
                            bundle.putSerializable("StudyMode", mode);
                            activity.openActivity(studyMode == StudyMode.MODE_DEFAULT
                                    ? DefaultStudyActivity.class : StudyActivity.class, bundle);
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
    }
}
