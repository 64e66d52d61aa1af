/*
 * Receives the result of a third-party authorization started from LoginMainActivity and turns it
 * into a login request. QQ passes its "openid" entry with type 1, and Sina passes its "uid" entry
 * with type 2. Errors and cancellations only show a short toast.
 */
package cn.syrelia.xueba.ui.login;

import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

class LoginMainAuthListener implements UMAuthListener{
    final LoginMainActivity activity;
    LoginMainAuthListener(LoginMainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        // Platforms are compared by enum identity; a completed authorization from any platform
        // other than QQ or Sina does nothing.
        if (SHARE_MEDIA.QQ == platform) {
            String account = data.get("openid");
            activity.requestThirdPartyLogin(account, 1);
        } else if (SHARE_MEDIA.SINA == platform) {
            String account = data.get("uid");
            activity.requestThirdPartyLogin(account, 2);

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
