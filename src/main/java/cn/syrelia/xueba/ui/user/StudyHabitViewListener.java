/*
 * Runs when the study-habit spinner inflates its dropdown view and attaches one click listener to
 * each of the three time items; each listener reaches the activity through this object.
 */
package cn.syrelia.xueba.ui.user;

import android.view.View;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.ui.widget.XBSpinnerButton;

class StudyHabitViewListener implements XBSpinnerButton.ViewCreatedListener {
    final UserInfoActivity activity;

    StudyHabitViewListener(UserInfoActivity a) {
        activity = a;
    }

    @Override public void onViewCreated(View view) {
        view.findViewById(R.id.tv_morning).setOnClickListener(new MorningClickListener(this));
        view.findViewById(R.id.tv_afternoon).setOnClickListener(new AfternoonClickListener(this));
        view.findViewById(R.id.tv_night).setOnClickListener(new NightClickListener(this));
    }
}
