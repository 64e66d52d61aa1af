/*
 * Handles the reply to the registration request that carries the user's phone number, with the
 * progress dialog shown in onStart and dismissed on both outcomes. On a "code" of "10000" it
 * stores the "uid" from "info" and the number typed into the activity's phoneInput, and sets the
 * logged-in flag. It posts main-screen events and always moves on to UserInfoActivity. Skip-login
 * is not touched here, and the caller's eventBusCode is forwarded in the bundle rather than
 * posted.
 */
package cn.syrelia.xueba.ui.login;

import android.os.Bundle;

import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.user.UserInfoActivity;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

class RegisteUserInfoCallback extends RequestCallBack<String> {
    final RegisteActivity activity;
    RegisteUserInfoCallback(RegisteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("onStart");
        activity.showProgressDialog();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        activity.dismissProgressDialog();
        LogUtils.d("onSuccess :"+ responseInfo.result);
        JsonResponse jsonResponse = null;
        try {
            jsonResponse = new JsonResponse(responseInfo.result);
            if ("10000".equals(jsonResponse.getStringField("code"))) {

                JSONObject result = jsonResponse.getJSONObject("info");
                String uid = result.getString("uid");
                // The phone number is read from the input field when the reply arrives, so it
                // reflects the field's text at that moment.
                PreferenceProvider.getUserPreference().setUserId(uid);
                PreferenceProvider.getUserPreference().setUserTel(activity.phoneInput.getText().toString());
                PreferenceProvider.getDefaultPreference().setLoggedIn(true);

                // Both branches post "login_MainActivity"; isNeedLogin only adds
                // "login_get_study_records" in front of it.
                if (activity.isNeedLogin) {
                    EventBus.getDefault()
                            .post(new NamedParams("login_get_study_records"));
                    EventBus.getDefault()
                            .post(new NamedParams("login_MainActivity"));
                } else {
                    EventBus.getDefault()
                            .post(new NamedParams("login_MainActivity"));

                }
                // Runs after either branch: the bundle always sets "isNeedLogin" to true and
                // passes this activity's eventBusCode so UserInfoActivity can continue the flow.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNeedLogin",true);
                bundle.putString("eventBusCode",activity.eventBusCode);
                activity.openActivity(UserInfoActivity.class,bundle,true);
            } else {

                String info = jsonResponse.getStringField("info");
                ToastUtils.show(activity.context, info);
            }
        } catch (JSONException e) {
            // A malformed body or missing "uid" ends here before any preference is written, and
            // the user stays on the registration screen.
            e.printStackTrace();
            ToastUtils.show(activity.context, "登录失败");
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        ToastUtils.show(activity.context, "登录失败");
        activity.dismissProgressDialog();
    }
}
