/*
 * Closes the owning activity's quit popup on click, leaving the activity and the study service
 * untouched.
 */
package cn.syrelia.xueba.ui.study;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final DefaultStudyActivity activity;

    DismissClickListener(DefaultStudyActivity defaultStudyActivity) {
        activity = defaultStudyActivity;
    }

    @Override
    public void onClick(View v) {
        activity.quitPopup.dismiss();
    }
}
