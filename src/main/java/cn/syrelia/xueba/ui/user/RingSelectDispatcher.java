/*
 * Stores the ring picked in the ring popup, both its position and its name, in the setting
 * preference and shows the name in the activity's rest-alert view.
 */
package cn.syrelia.xueba.ui.user;

import cn.syrelia.xueba.callbacks.ItemSelectedListener;
import cn.syrelia.xueba.prefs.PreferenceProvider;

class RingSelectDispatcher implements ItemSelectedListener {
    final UserInfoActivity activity;

    RingSelectDispatcher(UserInfoActivity a) {
        activity = a;
    }

    @Override public void onItemSelected(int position, String item) {
        PreferenceProvider.getSettingPreference().setAlertRing(position);
        PreferenceProvider.getSettingPreference().setAlertRingName(item);
        activity.restAlertView.setText(item);
    }
}
