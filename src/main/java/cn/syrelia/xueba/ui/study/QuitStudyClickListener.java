/*
 * On click, makes two remote calls to the activity's study service, then closes the quit popup and
 * finishes the activity.
 */
package cn.syrelia.xueba.ui.study;

import android.os.RemoteException;
import android.view.View;

/**
 * 退出学习监听事件
 */
class QuitStudyClickListener implements View.OnClickListener {

    final DefaultStudyActivity activity;

    QuitStudyClickListener(DefaultStudyActivity defaultStudyActivity) {
        activity = defaultStudyActivity;
    }

    @Override
    public void onClick(View v) {
        try {
            // The returned seconds are discarded. Each call has its own try, so a failure here
            // still lets quitStudy run.
            activity.service.getTimeSecond();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            activity.service.quitStudy();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The popup and the activity close even if both remote calls failed.
        activity.quitPopup.dismiss();
        activity.finish();

    }
}
