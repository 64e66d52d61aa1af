/*
 * Wraps a caller's callback for requests sent directly by RequestHelper.send. A successful
 * response body is parsed as JSON, and codes 30001 or 30002 start a background token refresh. The
 * unchanged response is then forwarded, and failures are forwarded as they arrive.
 */
package cn.syrelia.xueba.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ResultCallback extends RequestCallBack<String> {
	private final RequestCallBack callback;

	ResultCallback(RequestCallBack callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		LogUtils.i("responseInfo :" + responseInfo.result);

		try {
			JSONObject result = new JSONObject(responseInfo.result);
			int code = result.getInt("code");

			// token失效时刷新token
			if (code == 30001 || code == 30002) {
				RequestHelper.refreshToken();
			}

		} catch (JSONException e) {
			// A body that is not JSON or lacks an integer code is only printed; forwarding still
			// happens.
			e.printStackTrace();
		}

		// A null callback is allowed and simply gets nothing.
		if (null != callback) {
			callback.onSuccess(responseInfo);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		LogUtils.i("error :" + msg);
		if (null != callback) {
			callback.onFailure(error, msg);
		}
	}

}
