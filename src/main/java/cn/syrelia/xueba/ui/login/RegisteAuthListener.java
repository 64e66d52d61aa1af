/*
 * Receives a third-party authorization result on the registration screen and forwards it to
 * RegisteActivity.loginWithAccount. QQ supplies its "openid" entry with type 1 and Sina its "uid"
 * entry with type 2, the same numbering LoginMainAuthListener uses. Other platforms are ignored,
 * and errors and cancellations show a short toast.
 */
package cn.syrelia.xueba.ui.login;

import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

class RegisteAuthListener implements UMAuthListener{
    final RegisteActivity activity;
    RegisteAuthListener(RegisteActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        if (SHARE_MEDIA.QQ == platform) {
            String account = data.get("openid");
            activity.loginWithAccount(account, 1);
        } else if (SHARE_MEDIA.SINA == platform) {
            String account = data.get("uid");
            activity.loginWithAccount(account, 2);
        }
    }
    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        Toast.makeText(activity.getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        Toast.makeText(activity.getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
    }
}
