/*
 * Handles the reply to a head-photo file upload. On code "10000" it takes the "file" value from
 * the "info" object and hands it to the settings activity's updateHeadPhoto. No progress dialog is
 * used for this request, and a transport failure shows the library's message text.
 */
package cn.syrelia.xueba.ui.setting;

import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class HeadPhotoUploadCallback extends RequestCallBack<String> {

    final SettingActivity activity;

    HeadPhotoUploadCallback( SettingActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JsonResponse jsonResponse = new JsonResponse(responseInfo.result);
            // A non-success code is ignored without telling the user; a malformed reply says that the
            // photo was not updated.
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                // A missing "file" entry throws JSONException and ends in the failure toast below.
                JSONObject info = jsonResponse.getJSONObject("info");
                String image = info.getString("file");
                activity.updateHeadPhoto(image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(activity.context, "头像更新失败");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        ToastUtils.show(activity.context, msg);
    }
}
