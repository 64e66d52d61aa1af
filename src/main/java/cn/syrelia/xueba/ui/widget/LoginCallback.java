/*
 * Handles the reply to LoginPopup.submitLogin. When the JSON code field is "10000", it saves the
 * uid from the info object, marks the app logged in and passes an empty string to the popup's
 * listener, if one is set. Any other code shows the server's info text as a toast. Parse errors
 * and HTTP failures both show a fixed login-failure toast.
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

class LoginCallback extends RequestCallBack<String> {

	final LoginPopup owner;

	LoginCallback(LoginPopup loginPopup) {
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
				// A missing uid makes org.json's getString throw JSONException, which the catch
				// below reports as a login failure; the preferences stay unchanged because they
				// are written after this line.
				String uid = json.getJSONObject("info").getString("uid");
				PreferenceProvider.getUserPreference().setUserId(uid);
				PreferenceProvider.getDefaultPreference().setLoggedIn(true);
				if (owner.listener != null) {
					owner.listener.onTextChanged("");
				}
			} else {
				String message = json.getStringField("info");
				ToastUtils.show(owner.context, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show(owner.context, "登录失败");
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		ToastUtils.show(owner.context, "登录失败");
	}
}
