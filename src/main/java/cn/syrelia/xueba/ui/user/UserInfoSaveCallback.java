/*
 * Handles the profile-save request. It shows a progress dialog at start and dismisses it on
 * success or failure. On code "10000" it copies the typed nickname and signature into
 * UserPreference and posts main_update_head_photo so listeners can redraw. Only when needLogin is
 * set does it then post eventBusCode and finish, or open MainActivity when there is no code.
 */
package cn.syrelia.xueba.ui.user;

import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.StringUtils;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

/**
 * 保存个人资料(昵称、誓言)。注册后进入时(needLogin)不能返回，保存成功是离开的唯一途径：
 * 有 eventBusCode 时发出它并回到发起登录的页面，否则进入主页。
 */
class UserInfoSaveCallback extends RequestCallBack<String> {
    final UserInfoActivity activity;

    UserInfoSaveCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.showProgressDialog();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // Dismissed first, so every path below, including the JSON error, leaves no dialog on
        // screen.
        activity.dismissProgressDialog();
        try {
            JsonResponse jsonResponse = new JsonResponse(responseInfo.result);
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                ToastUtils.show(activity.context, "更新用户信息成功");
                // The stored values are read from the input fields when the reply arrives, not
                // from the server's answer.
                PreferenceProvider.getUserPreference().setUserNickname(activity.nicknameInput.getText().toString());
                PreferenceProvider.getUserPreference().setUserSignature(activity.signatureInput.getText().toString());
                // 我的成就和主页收到后重新显示资料
                de.greenrobot.event.EventBus.getDefault().post(new NamedParams("main_update_head_photo"));
                // Without needLogin, the user stays on this page after saving.
                if (activity.needLogin) {
                    if (!StringUtils.isEmpty(activity.eventBusCode)) {
                        de.greenrobot.event.EventBus.getDefault().post(new NamedParams(activity.eventBusCode));
                        activity.finish();
                    } else {
                        activity.openActivity(MainActivity.class, true);
                    }
                }
            } else {
                // Any other code shows the server's info field as the toast text.
                ToastUtils.show(activity.context, jsonResponse.getStringField("info"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(activity.context, "更新用户信息失败");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // Shows the same failure text as a malformed reply, then closes the dialog.
        ToastUtils.show(activity.context, "更新用户信息失败");
        activity.dismissProgressDialog();
    }
}
