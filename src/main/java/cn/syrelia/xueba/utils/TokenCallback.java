/*
 * Receives the result of a background token refresh. Only a reply whose code is 10000 is used:
 * token, key and time are read from its "info" object and saved to the default preference. Other
 * codes, malformed JSON and network failures leave the stored values as they were, and no caller
 * is told.
 */
package cn.syrelia.xueba.utils;

import cn.syrelia.xueba.prefs.PreferenceProvider;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class TokenCallback extends RequestCallBack<String> {

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {

		// 解析token信息
		try {
			JSONObject result = new JSONObject(responseInfo.result);
			int code = result.getInt("code");

			// Any code other than 10000 is silently ignored.
			if (code == 10000) {
				JSONObject info = result.getJSONObject("info");

				// 保存token信息
				long time = info.getLong("time");
				String token = info.getString("token");
				String key = info.getString("key");

				PreferenceProvider.getDefaultPreference().setToken(token);
				PreferenceProvider.getDefaultPreference().setTokenKey(key);
				// All three values are read before any is saved, so a missing field stores none of
				// them.
				PreferenceProvider.getDefaultPreference().setLastTokenTime(time);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed refresh is dropped without logging.
	 */
	@Override
	public void onFailure(HttpException error, String msg) {
	}

}
