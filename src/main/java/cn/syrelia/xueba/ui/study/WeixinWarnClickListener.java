/*
 * Closes the share popup, then shares a fixed text about not finishing the task to WeChat if it is
 * installed. Otherwise it toasts that the client is missing and finishes the activity.
 */
package cn.syrelia.xueba.ui.study;

import android.view.View;

import cn.syrelia.xueba.utils.ToastUtils;
import cn.syrelia.xueba.utils.WeChatShare;

class WeixinWarnClickListener implements View.OnClickListener {

    final DefaultStudyActivity activity;

    WeixinWarnClickListener(DefaultStudyActivity defaultStudyActivity) {
        activity = defaultStudyActivity;
    }

    @Override
    public void onClick(View v) {
        activity.sharePopup.dismiss();

        if (WeChatShare.getInstance(activity.context).isInstalled()) {
            WeChatShare.ShareTextContent content = WeChatShare.getInstance(activity.context).new ShareTextContent("我今天没有完成任务，罪该万死");
            WeChatShare.getInstance(activity.context).share(content, 1);
        } else {
            ToastUtils.show(activity.context, "您还未安装微信客户端");
            // Only the path without WeChat finishes the activity; after a share the screen stays
            // open.
            activity.finish();
        }

    }
}
