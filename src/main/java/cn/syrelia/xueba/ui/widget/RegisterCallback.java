/*
 * Handles the reply to LoginPopup.submitRegister. A code of "10000" saves the uid inside info as
 * the user id, marks the app logged in and passes that uid to the popup's listener. Any other code
 * shows the server's info text. A JSON error or HTTP failure shows a generic registration-failure
 * toast.
 */
package cn.syrelia.xueba.ui.widget;

import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;

class RegisterCallback extends RequestCallBack<String> {

	final LoginPopup owner;

	RegisterCallback(LoginPopup loginPopup) {
		owner = loginPopup;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			JsonResponse json = new JsonResponse(responseInfo.result);
			LogUtils.e("responseInfo.result" + responseInfo.result);
			if ("10000".equals(json.getStringField("code"))) {
				String uid = json.getJSONObject("info").getString("uid");
				LogUtils.e("LoginActivty:" + uid);
				PreferenceProvider.getUserPreference().setUserId(uid);
				PreferenceProvider.getDefaultPreference().setLoggedIn(true);
				// Passes the new uid itself, where the login reply passes an empty string.
				owner.listener.onTextChanged(uid);
			} else {
				String message = json.getStringField("info");
				ToastUtils.show(owner.context, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show(owner.context, "注册失败");
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		ToastUtils.show(owner.context, "注册失败");
	}
}
