/*
 * Handles the three buttons of the quit dialog: logging out of the account, quitting the app, or
 * cancelling. Each branch first dismisses the dialog if the activity has created one, and both
 * quit branches stop the study service and post "finish_story_study" on EventBus.
 */
package cn.syrelia.xueba.ui.user;

import android.view.View;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.login.StartActivity;

class QuitDialogListener implements View.OnClickListener {
    final UserInfoActivity activity;

    QuitDialogListener(UserInfoActivity a) {
        activity = a;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_quit_account:
                if (activity.quitDialog != null) {
                    activity.quitDialog.dismiss();
                }
                activity.stopStudyService();
                // Clears the user data (and its study statistics) and marks the user as logged out
                // before StartActivity opens.
                PreferenceProvider.getUserPreference().clear();
                XBApplication.studyStatistics.clear();
                // Both default-preference flags are set to false along with clearing the user
                // data.
                PreferenceProvider.getDefaultPreference().setLoggedIn(false);
                PreferenceProvider.getDefaultPreference().setSkipLogin(false);
                activity.openActivity(StartActivity.class, true);
                // Posted after StartActivity is requested, so subscribers to this name get it once
                // the new screen is on its way.
                de.greenrobot.event.EventBus.getDefault().post(new NamedParams("finish_story_study"));
                break;
            case R.id.b_quit_app:
                if (activity.quitDialog != null) {
                    activity.quitDialog.dismiss();
                }
                activity.stopStudyService();
                // Here the event goes out before the process is killed, since killing the process
                // ends all further work in it.
                de.greenrobot.event.EventBus.getDefault().post(new NamedParams("finish_story_study"));
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                activity.finish();
                break;
            // Cancel only closes the dialog and leaves all stored state as it is.
            case R.id.btn_cancle:
                if (activity.quitDialog != null) {
                    activity.quitDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
