/*
 * Click handler on the start screen that records that the app has been opened, then opens
 * LoginMainActivity.
 */
package cn.syrelia.xueba.ui.login;

import android.view.View;

import cn.syrelia.xueba.prefs.PreferenceProvider;

class StartClickListener implements View.OnClickListener{

    final StartActivity activity;
    StartClickListener(StartActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Marked before navigating so StartHandler's isFirstOpen check routes later launches
        // straight to login.
        PreferenceProvider.getDefaultPreference().markNotFirstOpen();
        activity.openActivity(LoginMainActivity.class,true);
    }
}
