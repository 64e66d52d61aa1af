/*
 * Handles the three buttons of the settings screen's quit popup, choosing the action by the
 * clicked view's id. Quitting the app and quitting the account both close the popup, stop the
 * study service and post a "finish_story_study" event. Cancel only closes the popup.
 */
package cn.syrelia.xueba.ui.setting;

import android.view.View;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.login.StartActivity;

class QuitClickListener implements View.OnClickListener {

    final SettingActivity activity;

    QuitClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_quit_app:
                if (activity.quitPopup != null) activity.quitPopup.dismiss();
                activity.stopStudyService();
                de.greenrobot.event.EventBus.getDefault().post(new NamedParams("finish_story_study"));
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                activity.finish();
                break;
            case R.id.b_quit_account:
                if (activity.quitPopup != null) activity.quitPopup.dismiss();
                activity.stopStudyService();
                //退出账号
                PreferenceProvider.getUserPreference().clear();
                XBApplication.studyStatistics.clear();
                PreferenceProvider.getDefaultPreference().setLoggedIn(false);
                PreferenceProvider.getDefaultPreference().setSkipLogin(false);
                activity.openActivity(StartActivity.class, true);
                de.greenrobot.event.EventBus.getDefault().post(new NamedParams("finish_story_study"));
                break;
            // Cancel leaves the study service and the account untouched.
            case R.id.btn_cancle:
                if (activity.quitPopup != null) activity.quitPopup.dismiss();
                break;
        }
    }
}
