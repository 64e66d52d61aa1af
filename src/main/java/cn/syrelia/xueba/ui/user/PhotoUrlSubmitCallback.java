/*
 * Handles the reply to the request that links an uploaded photo URL to the user's profile. A
 * progress dialog is shown when the request starts and dismissed first in both onSuccess and
 * onFailure, so it closes whatever the outcome. The URL is kept in the callback because onSuccess
 * saves this URL locally rather than reading one from the reply.
 */
package cn.syrelia.xueba.ui.user;

import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;

class PhotoUrlSubmitCallback extends RequestCallBack<String> {
    final UserInfoActivity activity;
    final String photoUrl;

    PhotoUrlSubmitCallback(UserInfoActivity i, String url) {
        activity = i;
        photoUrl = url;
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
            // On success, stores the new URL and posts "main_update_head_photo" so other screens
            // can reload the head photo. On failure, shows the server's "info" text.
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                PreferenceProvider.getUserPreference().setUserPortrait(photoUrl);
                de.greenrobot.event.EventBus.getDefault().post(new NamedParams("main_update_head_photo"));
                ToastUtils.show(activity.context, "头像更新成功");
            } else {
                String errorMessage = jsonResponse.getStringField("info");
                ToastUtils.show(activity.context, errorMessage);
            }
        } catch (JSONException e) {
            // A JSONException from parsing gives the generic failure toast; the dialog is already
            // closed at this point.
            e.printStackTrace();
            ToastUtils.show(activity.context, "头像更新失败");
        }
    }

    @Override public void onFailure(HttpException error, String msg) {
        // Network failures show a fixed failure text rather than the library's msg.
        ToastUtils.show(activity.context, "头像更新失败");
        activity.dismissProgressDialog();
    }
}
