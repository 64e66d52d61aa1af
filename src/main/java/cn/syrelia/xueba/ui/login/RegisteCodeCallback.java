/*
 * Reports the outcome of a verification-code request from RegisteActivity. A reply whose "code" is
 * "10000" shows nothing, while any other code toasts the reply's "info" text. A parse error or
 * network failure toasts a fixed message, and no progress dialog is shown or dismissed here.
 */
package cn.syrelia.xueba.ui.login;

import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

class RegisteCodeCallback extends RequestCallBack<String> {
    final RegisteActivity activity;
    RegisteCodeCallback(RegisteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

        JsonResponse jsonResponse = null;
        try {
            jsonResponse = new JsonResponse(responseInfo.result);
            // Only replies whose code differs from "10000" produce feedback; the matching path is
            // silent.
            if (!"10000".equals(jsonResponse.getStringField("code"))) {
                String info = jsonResponse.getStringField("info");
                ToastUtils.show(activity.context, info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(activity.context, "获取验证码失败");
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        ToastUtils.show(activity.context, "获取验证码失败");
    }
}
