/*
 * Handles the server reply to a profile update on the settings screen, keeping a progress dialog
 * open from the start of the request until success or failure. On code "10000" it saves the
 * nickname and signature currently in the activity's edit fields to the user preferences and posts
 * an update event. Other codes show the reply's "info" text, and JSON that cannot be parsed shows
 * a failure toast.
 */
package cn.syrelia.xueba.ui.setting;

import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

class UpdateProfileCallback extends RequestCallBack<String> {

    final SettingActivity activity;

    UpdateProfileCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.showProgressDialog();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // Hidden first, so the dialog closes whatever the reply holds.
        activity.dismissProgressDialog();
        try {
            JsonResponse jsonResponse = new JsonResponse(responseInfo.result);
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                ToastUtils.show(activity.context, "更新用户信息成功");
                // The values come from the edit fields when the reply arrives, not from the reply
                // body.
                PreferenceProvider.getUserPreference().setUserNickname(activity.userNameEdit.getText().toString());
                PreferenceProvider.getUserPreference().setUserSignature(activity.signatureEdit.getText().toString());
                // The achievements and main screens show the saved profile on this event.
                de.greenrobot.event.EventBus.getDefault().post(new NamedParams("main_update_head_photo"));
            } else {
                String message = jsonResponse.getStringField("info");
                ToastUtils.show(activity.context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(activity.context, "更新用户信息失败");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        ToastUtils.show(activity.context, "更新用户信息失败");
        activity.dismissProgressDialog();
    }
}
