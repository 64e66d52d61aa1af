/*
 * Closes the settings screen's login alert popup when the attached view is clicked.
 */
package cn.syrelia.xueba.ui.setting;

import android.view.View;

/**
 * 隐藏对话框监听器
 */
class DismissDialogListener implements View.OnClickListener {

    final SettingActivity activity;

    DismissDialogListener(SettingActivity activity) {
        this.activity =activity;
    }

    @Override
    public void onClick(View v) {
        activity.loginAlertPopup.dismiss();
    }
}
