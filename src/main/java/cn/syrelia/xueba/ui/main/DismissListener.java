/*
 * Closes the main activity's study-settings popup when the view it is attached to is clicked.
 */
package cn.syrelia.xueba.ui.main;

import android.view.View;

/**
 * 隐藏弹出窗
 */
class DismissListener implements View.OnClickListener {
    final MainActivity activity;

    DismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.studySetPopup.dismiss();
    }
}
