/*
 * Attached to the morning dropdown item; passes the clicked TextView to the activity, which
 * chooses the study slot from its id.
 */
package cn.syrelia.xueba.ui.user;

import android.view.View;
import android.widget.TextView;

class MorningClickListener implements View.OnClickListener {
    final StudyHabitViewListener habitListener;

    MorningClickListener(StudyHabitViewListener r) {
        habitListener = r;
    }

    @Override public void onClick(View clickView) {
        habitListener.activity.onStudyTimeSelected((TextView) clickView);
    }
}
