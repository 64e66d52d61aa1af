/*
 * Forwards a click on the afternoon item of the study-habit dropdown to the activity, which reads
 * the clicked view's id.
 */
package cn.syrelia.xueba.ui.user;

import android.view.View;
import android.widget.TextView;

class AfternoonClickListener implements View.OnClickListener {
    final StudyHabitViewListener habitListener;

    AfternoonClickListener(StudyHabitViewListener a) {
        habitListener = a;
    }

    @Override public void onClick(View clickView) {
        habitListener.activity.onStudyTimeSelected((TextView) clickView);
    }
}
