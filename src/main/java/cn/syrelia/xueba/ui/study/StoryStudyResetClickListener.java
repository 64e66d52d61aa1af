/*
 * Each click opens StoryStudyActivity's share popup and then dismisses its quit popup.
 */
package cn.syrelia.xueba.ui.study;

import android.view.View;

class StoryStudyResetClickListener implements View.OnClickListener {
	final StoryStudyActivity activity;

	StoryStudyResetClickListener(StoryStudyActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showSharePopup();
		activity.quitPopup.dismiss();
	}
}
