/*
 * On click, asks the activity's study service to advance to the next step, then closes the
 * word-selection popup.
 */
package cn.syrelia.xueba.ui.study;

import android.os.RemoteException;
import android.view.View;

class NextStepClickListener implements View.OnClickListener {

    final DefaultStudyActivity activity;

    NextStepClickListener(DefaultStudyActivity defaultStudyActivity) {
        activity = defaultStudyActivity;
    }

    @Override
    public void onClick(View v) {
        // If no service is set, the remote call is skipped, but the popup is still dismissed
        // below.
        if (activity.service != null) {
            try {
                activity.service.nextStep();
            } catch (RemoteException e) {
                // A remote failure is only logged, and the popup still closes.
                e.printStackTrace();
            }
        }
        activity.wordSelectedPopup.dismiss();
    }
}
