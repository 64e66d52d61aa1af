/*
 * Dismisses StoryStudyActivity's quit popup on click and changes nothing else on the screen.
 */
package cn.syrelia.xueba.ui.study;

import android.view.View;

class StoryStudyDismissClickListener implements View.OnClickListener {
	final StoryStudyActivity activity;

	StoryStudyDismissClickListener(StoryStudyActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.quitPopup.dismiss();
	}
}
