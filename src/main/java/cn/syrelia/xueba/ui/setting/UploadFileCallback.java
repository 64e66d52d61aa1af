/*
 * Handles the reply to a file upload from settings. On code "10000" it passes the "file" value
 * from the reply's "info" object to updateHeadPhoto. Other codes and replies that cannot be parsed
 * end without any message to the user, while a transport failure shows the library's message.
 */
package cn.syrelia.xueba.ui.setting;

import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class UploadFileCallback extends RequestCallBack<String> {

    final SettingActivity activity;

    UploadFileCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JsonResponse jsonResponse = new JsonResponse(responseInfo.result);
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                JSONObject info = jsonResponse.getJSONObject("info");
                // A missing "file" key throws JSONException, which is only logged.
                String image = info.getString("file");
                activity.updateHeadPhoto(image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        ToastUtils.show(activity.context, msg);
    }
}
