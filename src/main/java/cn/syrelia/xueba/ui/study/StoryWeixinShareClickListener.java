/*
 * Handles a click on the story study share button. When WeChat is not installed, it shows a toast,
 * closes the share popup, asks the study service to quit, and leaves the screen. It leaves by
 * opening MainActivity when backToMain is set, or by finishing otherwise. When WeChat is
 * installed, it starts a thread running StoryStudyStartRunnable and calls shareToWeixinCircle.
 */
package cn.syrelia.xueba.ui.study;

import android.os.RemoteException;
import android.view.View;

import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.utils.ToastUtils;
import cn.syrelia.xueba.utils.WeChatShare;

class StoryWeixinShareClickListener implements View.OnClickListener {
	final StoryStudyActivity activity;

	StoryWeixinShareClickListener(StoryStudyActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (!WeChatShare.getInstance(this.activity.context).isInstalled()) {
			ToastUtils.show(this.activity.context, "您还未安装微信客户端");
			this.activity.sharePopup.dismiss();
			try {
				// A RemoteException from quitStudy is printed, and the screen still leaves.
				activity.studyService.quitStudy();
			} catch (RemoteException localRemoteException) {
				localRemoteException.printStackTrace();
			}
			if (this.activity.backToMain) {
				this.activity.openActivityRight(MainActivity.class, null, true);
				return;
			}
			this.activity.finish();
			return;
		}
		new Thread(new StoryStudyStartRunnable(this)).start();

		this.activity.shareToWeixinCircle();

		// On this path the share popup is dismissed after the share starts.
		this.activity.sharePopup.dismiss();
	}
}
