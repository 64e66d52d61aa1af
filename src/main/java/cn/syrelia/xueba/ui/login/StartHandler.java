/*
 * Decides what StartActivity shows whenever it receives a message, ignoring the message's
 * contents. On first open it swaps the start page for the guide pages; otherwise it opens
 * LoginMainActivity.
 */
package cn.syrelia.xueba.ui.login;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.syrelia.xueba.prefs.PreferenceProvider;

class StartHandler extends Handler{
    final StartActivity activity;
    StartHandler(StartActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // on first launch show the guide pages, otherwise go straight to login
        if (PreferenceProvider.getDefaultPreference().isFirstOpen()) {
            // The first-open flag stays set until StartClickListener clears it, so the guide keeps
            // appearing until the user taps through.
            activity.startPage.setVisibility(View.GONE);
            activity.leadPage.setVisibility(View.VISIBLE);
        } else {
            activity.openActivity(LoginMainActivity.class, true);
        }
    }
}
