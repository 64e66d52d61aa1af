/*
 * Handles the server reply to a head-photo file upload: on success it takes the stored file URL
 * from the "info" object and, for source type 1, hands it to the activity for the second request
 * that saves it on the profile. HTTP failures show the library's message as given.
 */
package cn.syrelia.xueba.ui.user;

import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

class PhotoUploadCallback extends RequestCallBack<String> {
    final UserInfoActivity activity;
    /**
     * UserInfoActivity passes 1 for a profile photo; with any other value the reply is parsed but
     * nothing else happens.
     */
    private final int sourceType;

    PhotoUploadCallback(UserInfoActivity activity, final int sourceType) {
        this.activity = activity;
        this.sourceType = sourceType;
    }

    @Override public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JsonResponse jsonResponse = new JsonResponse(responseInfo.result);
            String codeString = jsonResponse.getStringField("code");
            // Any code other than "10000" ends the flow with no message to the user; bad JSON says
            // that the photo was not updated.
            if ("10000".equals(codeString)) {
                String urlString = jsonResponse.getJSONObject("info").getString("file");
                if (sourceType == 1) {
                    activity.submitPhotoUrl(urlString);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(activity.context, "头像更新失败");
        }
    }

    @Override public void onFailure(HttpException error, String msg) {
        ToastUtils.show(activity.context, msg);
    }
}
