/*
 * Watches system-dialog-close broadcasts. When the reason is the home key, it flags the study
 * service as backgrounded, so efficiency stops changing until efficiencyStart clears the flag.
 */
package cn.syrelia.xueba.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * home键广播
 */
class HomeKeyReceiver extends BroadcastReceiver {
    final StudyService service;

    String reasonKey = "reason";
    String homeKeyValue = "homekey";
    String recentAppsValue = "recentapps";

    HomeKeyReceiver(StudyService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(reasonKey);
            if (TextUtils.equals(reason, homeKeyValue)) {
                // Efficiency drops to 0 at once, and the gain and shake paths skip their changes
                // while inBackground holds. With no current study, nothing is touched.
                if (service.currentStudy != null) {
                    service.inBackground = true;
                    service.currentStudy.efficiency = 0;
                }
            } else if (TextUtils.equals(reason, recentAppsValue)) {
            }
        }
    }
}
