/*
 * Each click opens StudyActivity's share popup and then dismisses its quit popup.
 */
package cn.syrelia.xueba.ui.study;

import android.view.View;

class StudyResetClickListener implements View.OnClickListener {
	final StudyActivity activity;

	StudyResetClickListener(StudyActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showSharePopup();
		activity.quitPopup.dismiss();
	}
}
