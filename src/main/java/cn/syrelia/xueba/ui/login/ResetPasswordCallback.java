/*
 * Handles the reply to a password reset from ResetPasswordActivity. Both onSuccess and onFailure
 * dismiss the activity's progress dialog, though this class never shows it. A "code" of "10000"
 * toasts a fixed message asking the user to log in again and finishes the activity. Any other code
 * toasts the reply's "info" text and keeps the screen open for another try.
 */
package cn.syrelia.xueba.ui.login;

import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

class ResetPasswordCallback extends RequestCallBack<String> {
    final ResetPasswordActivity activity;

    ResetPasswordCallback(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        activity.dismissProgressDialog();

        JsonResponse jsonResponse = null;
        try {
            jsonResponse = new JsonResponse(responseInfo.result);
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                ToastUtils.show(activity.context, "修改密码成功，请重新登录");
                activity.finish();
            } else {
                String info = jsonResponse.getStringField("info");
                ToastUtils.show(activity.context, info);
            }
        } catch (JSONException e) {
            // A malformed body lands here, leaving the activity open with a fixed failure toast.
            e.printStackTrace();
            ToastUtils.show(activity.context, "修改密码失败");
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        // Dismissed before the toast so the dialog is gone on transport failure too.
        activity.dismissProgressDialog();
        ToastUtils.show(activity.context, "修改密码失败");
    }
}
