/*
 * Saves each settings toggle to the setting preferences as soon as it changes. The preference is
 * chosen by the button's view id: voice alert, WeChat reminder or shake. A button with any other
 * id is ignored, and the value stored is the new checked state.
 */
package cn.syrelia.xueba.ui.setting;

import android.widget.CompoundButton;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;

/**
 * 开关变更回调类
 */
class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingActivity activity;

    SwitchCheckedListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // ----------随机声音提示开开关--------------
            case R.id.tbtn_voice_alert:
                PreferenceProvider.getSettingPreference().setAlertVoice(isChecked);
                break;
            // ----------微信提醒开关--------------
            case R.id.tbtn_weixin:
                PreferenceProvider.getSettingPreference().setWeixinShare(isChecked);
                break;
            // ----------摇一摇--------------
            case R.id.tbtn_shake:
                PreferenceProvider.getSettingPreference().setAlertShake(isChecked);
                break;
        }
    }
}
