/*
 * Turns the result of a social-platform authorization from the login screen into a third-party
 * login request, passing the platform's account id and a numeric type. A failed or cancelled
 * authorization only shows a short toast.
 */
package cn.syrelia.xueba.ui.login;

import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

class LoginAuthListener
  implements UMAuthListener
{
  final LoginActivity activity;

  LoginAuthListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data)
  {
    // QQ gives the account under "openid" and is sent as type 1, and Sina gives it under "uid" as
    // type 2. Any other platform falls through, and no request is sent.
    if (media == SHARE_MEDIA.QQ)
    {
      String account = data.get("openid");
      this.activity.requestThirdPartyLogin(account, 1);
    }
    else if (media == SHARE_MEDIA.SINA)
    {
      String account = data.get("uid");
      this.activity.requestThirdPartyLogin(account, 2);
    }
  }

  @Override
  public void onError(SHARE_MEDIA media, int action, Throwable throwable)
  {
    Toast.makeText(this.activity.getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onCancel(SHARE_MEDIA media, int action)
  {
    Toast.makeText(this.activity.getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
  }
}
