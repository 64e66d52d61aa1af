/*
 * On click, dismisses StudyActivity's result popup, then opens MainActivity when isBackToMain is
 * set or finishes otherwise. No EventBus event is posted.
 */
package cn.syrelia.xueba.ui.study;

import android.view.View;

import cn.syrelia.xueba.ui.main.MainActivity;

class StudyFinishClickListener implements View.OnClickListener {
	final StudyActivity activity;

	StudyFinishClickListener(StudyActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.resultPopup.dismiss();
		if (activity.isBackToMain) {
			activity.openActivityRight(MainActivity.class, null, true);
			return;
		}
		activity.finish();
	}
}
