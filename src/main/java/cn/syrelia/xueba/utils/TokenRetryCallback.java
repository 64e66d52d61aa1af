/*
 * Handles the token reply for a POST that RequestHelper held back. The original method,
 * parameters, HttpUtils, URL and caller callback are captured at construction. On code 10000 the
 * token data is saved as TokenCallback does, then the parameters are signed with the new key and
 * sent. Every other outcome ends in the caller's onFailure with a null error and a fixed message.
 */
package cn.syrelia.xueba.utils;

import cn.syrelia.xueba.prefs.PreferenceProvider;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class TokenRetryCallback extends RequestCallBack<String> {

	private final RequestCallBack callback;
	private final HttpUtils httpUtils;
	private final HttpMethod httpMethod;
	/**
	 * Unsigned caller list; buildSignedParams appends t1, key and sign to it only at resend time.
	 */
	private final List bodyParams;
	private final String url;

	TokenRetryCallback(HttpMethod method, List list, HttpUtils httpUtils,
			String url, RequestCallBack callback) {
		this.httpMethod = method;
		this.bodyParams = list;
		this.httpUtils = httpUtils;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {

		// 解析token信息
		try {
			JSONObject result = new JSONObject(responseInfo.result);
			int code = result.getInt("code");

			if (code == 10000) {
				JSONObject info = result.getJSONObject("info");

				// 保存token信息
				long time = info.getLong("time");
				String token = info.getString("token");
				String key = info.getString("key");

				PreferenceProvider.getDefaultPreference().setToken(token);
				PreferenceProvider.getDefaultPreference().setTokenKey(key);
				PreferenceProvider.getDefaultPreference().setLastTokenTime(time);

				// Signing must come after the three setters, because buildSignedParams reads the
				// key just saved.
				RequestParams params = RequestHelper.buildSignedParams(
						httpMethod, bodyParams);
				// The caller's callback is passed directly, so the resent response skips
				// ResultCallback's refresh check.
				httpUtils.send(httpMethod, url, params, callback);

			} else {
				// The error argument is null in every failure report from this class, so callers
				// must not dereference it.
				if (null != callback) {
					callback.onFailure(null, "网络请求失败");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (null != callback) {
				callback.onFailure(null, "网络请求失败");
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// The token request's own error and msg are discarded in favour of the fixed message.
		if (null != callback) {
			callback.onFailure(null, "网络请求失败");
		}
	}

}
