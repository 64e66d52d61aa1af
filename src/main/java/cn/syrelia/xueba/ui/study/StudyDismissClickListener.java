/*
 * Dismisses StudyActivity's quit popup on click and touches nothing else.
 */
package cn.syrelia.xueba.ui.study;

import android.view.View;

class StudyDismissClickListener implements View.OnClickListener {
	final StudyActivity activity;

	StudyDismissClickListener(StudyActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.quitPopup.dismiss();
	}
}
