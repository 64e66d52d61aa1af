/*
 * Sends form-encoded HTTP requests through xUtils and, for POST, signs them with a timestamp, the
 * stored token key and a computed sign. When SignHelper.needsToken() reports true for a POST, the
 * request is not sent yet: a token request goes to ApiConfig.oauthUrl first, and
 * TokenRetryCallback stores the new token and then sends the signed original. Direct sends wrap
 * the caller's callback in ResultCallback, which can start a background refresh through
 * refreshToken. Token, key and token time are shared with the callbacks through the default
 * PreferenceProvider. Uploads Base64-encode bytes into a "file" field and use a 60000 ms
 * HttpUtils.
 */
package cn.syrelia.xueba.utils;

import android.graphics.Bitmap;

import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.prefs.PreferenceProvider;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RequestHelper {

	/**
	 * 发送网络请求
	 * 
	 * 
	 * @param method
	 *            请求的方法
	 * @param url
	 *            请求地址
	 * @param list
	 *            参数列表
	 * @param callback
	 *            回调
	 */
	public static void send(HttpMethod method, String url,
			List<HttpRequestParamEntity> list, RequestCallBack<String> callback) {
		// Each call gets a fresh HttpUtils with default settings; the uploads use the private
		// overload to pass their own instance.
		send(method, url, list, callback, new HttpUtils());
	}

	// 用给定的HttpUtils（如上传的60秒超时）发送
	private static void send(HttpMethod method, String url,
			List<HttpRequestParamEntity> list, RequestCallBack<String> callback,
			HttpUtils httpUtils) {
		// 需要先获取token时，获取成功后再发送请求
		if (SignHelper.needsToken() && method == HttpRequest.HttpMethod.POST) {
			// Only POST waits for a token; method, list, HttpUtils and URL are kept in the
			// callback so signing happens after the new key is stored, while other methods go
			// straight out.
			requestToken(new TokenRetryCallback(method, list, httpUtils,
					url, callback));

		} else {
			// Signing at send time means the key read is whatever is currently saved in
			// preferences.
			RequestParams params = buildSignedParams(method, list);
			// 网络请求
			LogUtils.e("url:" + url);
			// Wrapping lets ResultCallback read the response code before the caller sees it.
			httpUtils.send(method, url, params, new ResultCallback(callback));
		}
	}

	/**
	 * 根据参数列表创建请求参数
	 * 
	 * @param list
	 *            参数列表
	 * @return 创建好的请求参数
	 */
	public static RequestParams buildBodyParams(
			List<HttpRequestParamEntity> list) {
		// 网络请求参数
		RequestParams params = new RequestParams();
		if (null != params) {

			// A null list throws here, so direct callers must pass a list; every entry, duplicates
			// included, becomes a body parameter in list order.
			for (HttpRequestParamEntity param : list) {
				params.addBodyParameter(param.name, param.value);
				LogUtils.i("name:" + param.name);
			}

			return params;
		} else {
			return params;
		}
	}

	/**
	 * 根据请求和列表生成签名后的请求参数
	 * 
	 * @param method
	 *            请求方法
	 * @param list
	 *            原始参数
	 * @return 签名后的请求参数
	 */
	public static RequestParams buildSignedParams(HttpMethod method,
			List<HttpRequestParamEntity> list) {

		// 创建默认的参数，防止出现空指针
		List<HttpRequestParamEntity> default_list = new ArrayList<HttpRequestParamEntity>();
		// An empty list lets a parameterless POST still carry t1, key and sign.
		if (null == list) {
			list = default_list;
		}

		// 为post请求类型参数添加签名
		if (HttpRequest.HttpMethod.POST == method) {

			// 增加系统时间参数
			Date date = new Date();
			// Seconds since the epoch, for example 1500000000123 ms becomes "1500000000".
			String datestr = "" + date.getTime() / 1000l;
			// Entries are appended to the caller's own list; t1 goes in before computeSign, while
			// key and sign are added after, so only t1 is covered by the sign.
			list.add(new HttpRequestParamEntity("t1", datestr));

			// 对参数进行签名
			String sign = SignHelper.computeSign(list);

			// 添加key参数
			String key = PreferenceProvider.getDefaultPreference().getTokenKey();
			list.add(new HttpRequestParamEntity("key", key));

			// 将sign写入参数
			list.add(new HttpRequestParamEntity("sign", sign));
		}

		// Non-POST lists reach here unchanged.
		return buildBodyParams(list);
	}

	/**
	 * 根据文件路径上传文件，扩展名取自文件路径
	 * 
	 * @param filePath
	 *            文件路径
	 * @param url
	 *            上传地址
	 * @param callback
	 *            上传回调
	 */
	public static void uploadFile(String filePath, String url,
			RequestCallBack<String> callback) {
		// The whole file is read into memory and sent Base64-encoded, with the extension taken
		// from the path.
		List<HttpRequestParamEntity> list = new ArrayList<HttpRequestParamEntity>();
		byte[] bytes = FileUtils.readFileBytes(filePath);
		String base64 = FileUtils.toBase64(bytes);
		list.add(new HttpRequestParamEntity("file", base64));
		list.add(new HttpRequestParamEntity("ext", StringUtils
				.getExtension(filePath)));

		// The 60000 ms client still goes through the token check and signing in send.
		send(HttpMethod.POST, url, list, callback, new HttpUtils(60000));
	}

	/**
	 * 根据提交的图片和扩展名上传文件
	 * 
	 * @param bitmap
	 *            图片
	 * @param ext
	 *            扩展名
	 * @param url
	 *            上传地址
	 * @param callback
	 *            回调函数
	 */
	public static void uploadBitmap(Bitmap bitmap, String ext, String url,
			RequestCallBack<String> callback) {
		List<HttpRequestParamEntity> list = new ArrayList<HttpRequestParamEntity>();
		// Bytes are always PNG, whatever ext the caller passes.
		byte[] bytes = BitmapUtils.bitmapToPngBytes(bitmap);
		String base64 = FileUtils.toBase64(bytes);
		list.add(new HttpRequestParamEntity("file", base64));
		list.add(new HttpRequestParamEntity("ext", ext));

		send(HttpMethod.POST, url, list, callback, new HttpUtils(60000));
	}

	/**
	 * 访问token接口
	 * 
	 * @param callback
	 *            token请求回调
	 */
	private static void requestToken(RequestCallBack<String> callback) {
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		// The same int seconds value is sent as t1 and fed to computeOauthToken.
		int t1 = (int) (new Date().getTime() / 1000l);
		params.addBodyParameter("appid", "YOUR_APP_ID");
		params.addBodyParameter("t1", "" + t1);
		params.addBodyParameter("oauth", SignHelper.computeOauthToken(t1));

		LogUtils.e("appid:YOUR_APP_ID");
		LogUtils.e("t1:" + t1);

		// This response is not wrapped in ResultCallback, so a bad token reply here cannot trigger
		// another refresh.
		httpUtils.send(HttpMethod.POST, ApiConfig.oauthUrl, params, callback);
	}

	/**
	 * 自动刷新token
	 */
	static void refreshToken() {
		// TokenCallback only stores the new token; no request is resent.
		requestToken(new TokenCallback());

	}

}
