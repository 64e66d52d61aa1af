/*
 * Sends the user from the main screen to the login screen with "isNeedLogin" set and this
 * listener's event code attached, then closes the main activity's login popup.
 */
package cn.syrelia.xueba.ui.main;

import android.os.Bundle;
import android.view.View;

import cn.syrelia.xueba.ui.login.LoginMainActivity;

/**
 * 跳转登录监听器
 */
class LoginRedirectListener implements View.OnClickListener {

    final MainActivity activity;

    /**
     * Passed unchanged to the login screen under the "eventBusCode" key.
     */
    private final String eventCode;

    LoginRedirectListener(MainActivity activity, String eventCode) {
        this.activity = activity;
        this.eventCode = eventCode;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedLogin", true);
        bundle.putString("eventBusCode", eventCode);
        activity.openActivity(LoginMainActivity.class, bundle);
        activity.loginPopup.dismiss();
    }
}
