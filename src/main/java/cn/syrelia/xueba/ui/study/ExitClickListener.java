/*
 * Dismisses the result popup first, then finishes the owning activity, so the window closes before
 * the activity ends.
 */
package cn.syrelia.xueba.ui.study;

import android.view.View;

class ExitClickListener implements View.OnClickListener {

    final DefaultStudyActivity activity;

    ExitClickListener(DefaultStudyActivity defaultStudyActivity) {
        activity = defaultStudyActivity;
    }

    @Override
    public void onClick(View v) {
        activity.resultPopup.dismiss();
        activity.finish();
    }
}
