/*
 * Handles the reply that fetches the user's profile for the settings screen, with a progress
 * dialog shown from the start of the request until success or failure. On code "10000" the "info"
 * object is stored in the user preferences and read back into the activity's user field. Then
 * loadUserInfo is run on the UI thread through UserInfoRunnable. Other codes show the reply's
 * "info" text.
 */
package cn.syrelia.xueba.ui.setting;

import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoCallback extends RequestCallBack<String> {

    final SettingActivity activity;

    UserInfoCallback(SettingActivity activity) {
        this.activity= activity;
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
        LogUtils.d("onSuccess :" + responseInfo.result);
        try {
            JsonResponse jsonResponse = new JsonResponse(responseInfo.result);
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                JSONObject info = jsonResponse.getJSONObject("info");
                // A missing field throws JSONException, leaving values saved before it in place.
                PreferenceProvider.getUserPreference().setUserInfo(info);
                // Reading back from preferences means activity.user holds what was stored, not the
                // raw JSON.
                activity.user = PreferenceProvider.getUserPreference().getUser();
                // Posted to the UI thread so the view updates run there, whichever thread
                // delivered this reply.
                activity.runOnUiThread(new UserInfoRunnable(this));
            } else {
                String message = jsonResponse.getStringField("info");
                ToastUtils.show(activity.context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(activity.context, "获取用户数据失败");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        ToastUtils.show(activity.context, "获取用户数据失败");
        activity.dismissProgressDialog();
    }
}
