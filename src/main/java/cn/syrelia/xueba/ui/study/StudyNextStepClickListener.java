/*
 * On click, asks the study service to move to its next step if it is non-null. The word popup is
 * then dismissed even if the service is null or the remote call throws.
 */
package cn.syrelia.xueba.ui.study;

import android.os.RemoteException;
import android.view.View;

class StudyNextStepClickListener implements View.OnClickListener {
	final StudyActivity activity;

	StudyNextStepClickListener(StudyActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.service != null) {
			try {
				activity.service.nextStep();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		activity.wordPopup.dismiss();
	}
}
