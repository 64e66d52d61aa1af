/*
 * Carries the asynchronous user-info reply back to the MainActivity that sent the request, holding
 * that activity until the callback is done.
 */
package cn.syrelia.xueba.ui.main;

import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.JsonResponse;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

/**
 * 主页的用户资料：code "10000" 时存入 UserPreference 并刷新头部；其余情况保留已存的资料。
 */
class MainUserInfoCallback extends RequestCallBack<String> {
    final MainActivity activity;

    MainUserInfoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // If the reply is not valid JSON, the error is only printed and the header keeps what
        // showUser last drew.
        try {
            JsonResponse jsonResponse = new JsonResponse(responseInfo.result);
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                PreferenceProvider.getUserPreference().setUserInfo(jsonResponse.getJSONObject("info"));
                activity.showUser();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
    }
}
