/*
 * Narrows system-dialog-close broadcasts to the home-key case by their reason extra, then edits
 * the registering activity's view directly.
 */
package cn.syrelia.xueba.ui.study;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.ui.common.BaseActivity;

/**
 * home键广播(学习页面)：StudyService 的 HomeKeyReceiver 在按下 home 键时把效率清零，
 * 这里把学习页面上显示的效率也改为 0%。三个学习页面都注册它。
 */
class CloseSystemDialogReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    String reasonKey = "reason";
    String homeKeyValue = "homekey";

    CloseSystemDialogReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // TextUtils.equals accepts a missing (null) reason, which simply fails the match. Closes
        // for any other reason leave the label unchanged.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && TextUtils.equals(intent.getStringExtra(reasonKey), homeKeyValue)) {
            // All three study layouts have tv_efficiency.
            ((TextView) activity.findViewById(R.id.tv_efficiency)).setText("0%");
        }
    }
}
