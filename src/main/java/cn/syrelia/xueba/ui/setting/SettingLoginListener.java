/*
 * Opens the login screen from settings with "isNeedLogin" set and the stored event code passed as
 * "eventBusCode", then closes the settings login alert popup.
 */
package cn.syrelia.xueba.ui.setting;

import android.os.Bundle;
import android.view.View;

import cn.syrelia.xueba.ui.login.LoginMainActivity;

/**
 * 登录监听器
 */
class SettingLoginListener implements View.OnClickListener {

    final SettingActivity activity;

    /**
     * Supplied by whoever builds the listener and passed through unchanged.
     */
    private final String eventCode;

    SettingLoginListener(SettingActivity activity, String eventCode) {
        this.activity = activity;
        this.eventCode = eventCode;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedLogin", true);
        bundle.putString("eventBusCode", eventCode);
        activity.openActivity(LoginMainActivity.class, bundle);
        activity.loginAlertPopup.dismiss();
    }
}
