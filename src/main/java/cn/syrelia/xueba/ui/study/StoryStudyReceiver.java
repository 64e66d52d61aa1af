/*
 * Updates the story study screen from broadcasts. An intent is handled only if its action is
 * study_action, and it is then dispatched on its code string extra. A missing or unknown code
 * changes nothing, because each comparison calls equals on the literal. Most codes only set
 * timeLabel and the efficiency text, while study_end also reads the elapsed seconds from the study
 * service.
 */
package cn.syrelia.xueba.ui.study;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import cn.syrelia.xueba.utils.ToastUtils;

class StoryStudyReceiver extends BroadcastReceiver {
	final StoryStudyActivity activity;

	StoryStudyReceiver(StoryStudyActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String msgCode = intent.getStringExtra("code");

		if (!"study_action".equals(action)) {
			return;
		}

		if ("study_start".equals(msgCode)) {
			activity.timeLabel.setText("学习中");
			activity.efficiencyText.setText("60%");
			return;
		} else if ("study_end".equals(msgCode)) {
			activity.timeLabel.setText("完成任务");
			long seconds = 0L;
			try {
				// getTimeSecond is a remote call; if it throws RemoteException, the stack trace is
				// printed and 0 seconds are shown together with lastDuration.
				seconds = activity.studyService.getTimeSecond();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			activity.updateTimeDisplay(seconds,
					activity.lastDuration, "完成任务");
			return;
		} else if ("study_rest".equals(msgCode)) {
			ToastUtils.show(activity.context, "休息");
			activity.timeLabel.setText("休息中");
			return;
		} else if ("study_word1".equals(msgCode)) {
			activity.timeLabel.setText("学习中");
			activity.efficiencyText.setText("60%");
			return;
		} else if ("study_word2".equals(msgCode)) {
			activity.timeLabel.setText("学习中");
			return;
		} else if ("study_word3".equals(msgCode)) {
			activity.timeLabel.setText("学习中");
			return;
		} else if ("study_efficiency".equals(msgCode)) {
			// A missing value extra falls back to 60, and a value of 75 is shown as 75%.
			int value = intent.getIntExtra("value", 60);
			activity.efficiencyText
					.setText(new StringBuilder(String.valueOf(value)).append("%")
							.toString());
			return;
		} else if ("study_show_time".equals(msgCode)) {
			activity.refreshTimer();
			activity.refreshTodayTime();
		}
	}
}
