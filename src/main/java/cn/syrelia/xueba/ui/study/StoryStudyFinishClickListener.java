/*
 * Handles a click on the story study result popup: it closes the popup and posts a
 * finish_story_study NamedParams on the default EventBus. It then opens MainActivity when
 * backToMain is set, or finishes the activity otherwise.
 */
package cn.syrelia.xueba.ui.study;

import android.view.View;

import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.ui.main.MainActivity;

class StoryStudyFinishClickListener implements View.OnClickListener {
	final StoryStudyActivity activity;

	StoryStudyFinishClickListener(StoryStudyActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.resultPopup.dismiss();

		de.greenrobot.event.EventBus.getDefault().post(new NamedParams("finish_story_study"));

		if (activity.backToMain)
			activity.openActivityRight(MainActivity.class, null, true);
		else
			activity.finish();
	}
}
