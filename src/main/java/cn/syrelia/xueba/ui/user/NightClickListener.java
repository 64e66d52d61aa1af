/*
 * Bound to the night dropdown item; hands the clicked view to the activity, where the view id, not
 * this class, sets slot 2.
 */
package cn.syrelia.xueba.ui.user;

import android.view.View;
import android.widget.TextView;

class NightClickListener implements View.OnClickListener {
    final StudyHabitViewListener habitListener;

    NightClickListener(StudyHabitViewListener r) {
        habitListener = r;
    }

    @Override public void onClick(View clickView) {
        habitListener.activity.onStudyTimeSelected((TextView) clickView);
    }
}
