/*
 * Updates a DefaultStudyActivity from "study_action" broadcasts, dispatching on the intent's
 * "code" extra. The start code and the first word step set the study label and 60% efficiency. The
 * end and rest codes report completion or rest, and the later word steps open the word-selection
 * popup. Efficiency codes show a percentage, and show-time ticks redraw the timer and today's
 * total. Other actions or codes are ignored.
 */
package cn.syrelia.xueba.ui.study;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.syrelia.xueba.utils.ToastUtils;

class StudyStatusReceiver extends BroadcastReceiver {

    final DefaultStudyActivity activity;

    StudyStatusReceiver(DefaultStudyActivity studyActivity) {
        activity = studyActivity;
    }

    @Override
    public void onReceive(Context context1, Intent intent) {
        String action = intent.getAction();
        // A missing code gives null, which matches no branch because equals is called on the
        // literals.
        String status = intent.getStringExtra("code");
        int value = 0;
        if ("study_action".equals(action)) {
            if ("study_start".equals(status)) {
                activity.timeLabel.setText("学习中");
                activity.efficiencyText.setText("60%");
            } else if ("study_end".equals(status)) {
                activity.timeLabel.setText("完成任务");
            } else if ("study_rest".equals(status)) {
                ToastUtils.show(activity.context, "休息");

            } else if ("study_word1".equals(status)) {
                activity.timeLabel.setText("学习中");
                activity.efficiencyText.setText("60%");
            } else if ("study_word2".equals(status)) {
                activity.timeLabel.setText("学习中");
                activity.showWordSelectedPopup(7);

            } else if ("study_word3".equals(status)) {
                activity.timeLabel.setText("学习中");
                activity.showWordSelectedPopup(8);

            } else if ("study_efficiency".equals(status)) {
                // A missing "value" extra falls back to 60, which matches the value shown at
                // start.
                value = intent.getIntExtra("value", 60);
                activity.efficiencyText.setText(value + "%");
            } else if ("study_show_time".equals(status)) {
                activity.refreshTimeDisplay();
                activity.refreshTodayTime();
            }

        }

    }

}
