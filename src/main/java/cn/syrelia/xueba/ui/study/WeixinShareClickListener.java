/*
 * Handles the share popup's confirm button. If WeChat is installed, it starts a ShareTaskRunnable
 * thread, shares to Moments and closes the popup. Otherwise it toasts that the client is missing,
 * closes the popup, quits the service session and leaves the screen, opening MainActivity when
 * isBackToMain.
 */
package cn.syrelia.xueba.ui.study;

import android.os.RemoteException;
import android.view.View;

import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.utils.ToastUtils;
import cn.syrelia.xueba.utils.WeChatShare;

class WeixinShareClickListener implements View.OnClickListener {

    final StudyActivity activity;

    WeixinShareClickListener(StudyActivity studyActivity) {
        activity = studyActivity;
    }

    @Override
    public void onClick(View v) {
        WeChatShare share = WeChatShare.getInstance(activity.context);
        if (share.isInstalled()) {
            new Thread(new ShareTaskRunnable(this)).start();
            activity.shareToWeixinCircle();
            // The session is left running here; StudyActivity ends it in onEvent when a
            // "study_share_event" arrives.
            activity.sharePopup.dismiss();
        } else {
            ToastUtils.show(activity.context, "您还未安装微信客户端");
            activity.sharePopup.dismiss();
            try {
                // A remote failure is only logged, and the screen still closes below.
                activity.service.quitStudy();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (activity.isBackToMain)
                activity.openActivityRight(MainActivity.class, null, true);
            else
                activity.finish();
        }

    }

}
