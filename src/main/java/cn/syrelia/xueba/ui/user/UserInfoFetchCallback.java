/*
 * Handles the reply to a user profile fetch made for UserAchieveInfoActivity. On code "10000" it
 * writes the "info" object into the user preference, reloads the User from there into the
 * activity, and posts a RefreshRunnable so the activity redraws on the UI thread; other codes show
 * the server's "info" text. The progress dialog opened in onStart is dismissed in both onSuccess
 * and onFailure.
 */
package cn.syrelia.xueba.ui.user;

import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoFetchCallback extends RequestCallBack<String> {
    final UserAchieveInfoActivity activity;

    UserInfoFetchCallback(UserAchieveInfoActivity v) {
        activity = v;
    }

    @Override public void onStart() {
        super.onStart();
        LogUtils.d("onStart");
        activity.showProgressDialog();
    }

    @Override public void onSuccess(ResponseInfo<String> responseInfo) {
        activity.dismissProgressDialog();
        LogUtils.d("onSuccess :" + responseInfo.result);
        try {
            JsonResponse jsonResponse = new JsonResponse(responseInfo.result);
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                JSONObject info = jsonResponse.getJSONObject("info");
                PreferenceProvider.getUserPreference().setUserInfo(info);

                // The User is re-read from the preference after setUserInfo, so the activity holds
                // what was stored, not the raw JSON.
                activity.user = PreferenceProvider.getUserPreference().getUser();
                activity.runOnUiThread(new RefreshRunnable(this));
            } else {
                String errorMessage = jsonResponse.getStringField("info");
                ToastUtils.show(activity.context, errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(activity.context, "登录失败");
        }
    }

    @Override public void onFailure(HttpException error, String msg) {
        ToastUtils.show(activity.context, "登录失败");
        activity.dismissProgressDialog();
    }
}
