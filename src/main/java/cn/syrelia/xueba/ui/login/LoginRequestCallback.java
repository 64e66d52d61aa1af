/*
 * Handles the HTTP reply to a login request made from the login screen, showing a progress dialog
 * while the request runs. On code "10000" it stores the returned uid, the typed account and the
 * logged-in flag, posts bus events and leaves the screen. Any other code shows the server's "info"
 * text, and a JSON or network failure shows a generic failure toast.
 */
package cn.syrelia.xueba.ui.login;

import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

class LoginRequestCallback extends RequestCallBack<String>
{
  final LoginActivity activity;

  LoginRequestCallback(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    this.activity.showProgressDialog();
  }

  @Override
  public void onSuccess(ResponseInfo<String> responseInfo)
  {
    this.activity.dismissProgressDialog();
    try
    {
      JsonResponse response = new JsonResponse(responseInfo.result);
      // The code is compared as a string, so any other value, including a missing one, takes the
      // error branch.
      if ("10000".equals(response.getStringField("code")))
      {
        JSONObject info = response.getJSONObject("info");
        String uid = info.getString("uid");
        LogUtils.e("LoginActivty:" + uid);
        PreferenceProvider.getUserPreference().setUserId(uid);
        // The phone number saved is whatever the account field holds when the reply arrives, not a
        // value taken from the response.
        PreferenceProvider.getUserPreference().setUserTel(this.activity.accountInput.getText().toString());
        PreferenceProvider.getDefaultPreference().setLoggedIn(true);
        // When the screen was opened to log in for a pending action, the caller's event code is
        // posted first and the screen finishes back to the caller. Otherwise MainActivity is
        // opened.
        if (this.activity.needLogin)
        {
          EventBus.getDefault().post(new NamedParams(this.activity.eventBusCode));
          EventBus.getDefault().post(new NamedParams("login_get_study_records"));
          EventBus.getDefault().post(new NamedParams("login_MainActivity"));
          this.activity.finish();
        }
        else
        {
          EventBus.getDefault().post(new NamedParams("login_MainActivity"));
          this.activity.openActivity(MainActivity.class, true);
        }
      }
      else
      {
        String message = response.getStringField("info");
        ToastUtils.show(this.activity.context, message);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      ToastUtils.show(this.activity.context, "登录失败");
    }
  }

  @Override
  public void onFailure(HttpException error, String msg)
  {
    ToastUtils.show(this.activity.context, "登录失败");
    // The progress dialog is dismissed here as well as in onSuccess, so either outcome closes it.
    this.activity.dismissProgressDialog();
  }
}
