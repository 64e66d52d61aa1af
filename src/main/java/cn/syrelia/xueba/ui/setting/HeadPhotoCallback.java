/*
 * Handles the server reply to a head-photo change on the settings screen. A progress dialog is
 * shown while the request runs and hidden on success or failure. A reply code of "10000" shows a
 * success toast and posts a "main_update_head_photo" event. Any other code shows the reply's
 * "info" text, and JSON that cannot be parsed shows a failure toast.
 */
package cn.syrelia.xueba.ui.setting;

import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;

class HeadPhotoCallback extends RequestCallBack<String> {

    final SettingActivity activity;

    HeadPhotoCallback(SettingActivity activity) {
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
        // The dialog is hidden before parsing, so it also closes when the reply cannot be read.
        activity.dismissProgressDialog();
        LogUtils.d("onSuccess :" + responseInfo.result);
        try {
            JsonResponse jsonResponse = new JsonResponse(responseInfo.result);
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                ToastUtils.show(activity.context, "头像更新成功");
                de.greenrobot.event.EventBus.getDefault().post(new NamedParams("main_update_head_photo"));
            } else {
                String message = jsonResponse.getStringField("info");
                ToastUtils.show(activity.context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(activity.context, "头像更新失败");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        ToastUtils.show(activity.context, "头像更新失败");
        activity.dismissProgressDialog();
    }
}
