/*
 * Updates StudyActivity from broadcasts whose action is study_action, dispatching on the code
 * string extra. Other actions, and missing or unknown codes, change nothing. Word codes 2 and 3
 * also open the word popup with 7 and 8 respectively. study_end only changes the label, and
 * study_show_time refreshes both time displays.
 */
package cn.syrelia.xueba.ui.study;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.syrelia.xueba.utils.ToastUtils;

class StudyReceiver extends BroadcastReceiver {
	final StudyActivity activity;

	StudyReceiver(StudyActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String msgCode = intent.getStringExtra("code");

		if (!"study_action".equals(action)) {
			return;
		}

		if ("study_start".equals(msgCode)) {
			this.activity.timeLabel.setText("学习中");
			this.activity.efficiencyView.setText("60%");
			return;
		} else if ("study_end".equals(msgCode)) {
			this.activity.timeLabel.setText("完成任务");
			return;
		} else if ("study_rest".equals(msgCode)) {
			// Resting only shows a toast; timeLabel and the efficiency text keep their values.
			ToastUtils.show(this.activity.context, "休息");
			return;
		} else if ("study_word1".equals(msgCode)) {
			this.activity.timeLabel.setText("学习中");
			this.activity.efficiencyView.setText("60%");
			return;
		} else if ("study_word2".equals(msgCode)) {
			this.activity.timeLabel.setText("学习中");
			this.activity.showWordPopup(7);
			return;
		} else if ("study_word3".equals(msgCode)) {
			this.activity.timeLabel.setText("学习中");
			this.activity.showWordPopup(8);
			return;
		} else if ("study_efficiency".equals(msgCode)) {
			// Without a value extra, 60 is used, so the view reads 60%.
			int value = intent.getIntExtra("value", 60);
			this.activity.efficiencyView
					.setText(new StringBuilder(String.valueOf(value)).append("%")
							.toString());
			return;
		} else if ("study_show_time".equals(msgCode)) {
			this.activity.refreshTimeDisplay();
			this.activity.refreshTodayTime();
		}
	}
}
