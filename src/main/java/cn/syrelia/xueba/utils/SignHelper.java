package cn.syrelia.xueba.utils;

import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.prefs.DefaultPreference;
import cn.syrelia.xueba.prefs.PreferenceProvider;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Token and signature rules of the API. A token lives TOKEN_LIFETIME seconds from the "time" of
 * its reply. sign = MD5 (hex) of the non-empty params sorted by name as "name=value" joined with
 * "&", followed by the token; the token itself is never sent.
 */
public class SignHelper {

	/** token有效期（秒），与服务器一致 */
	static final long TOKEN_LIFETIME = 7200;

	/**
	 * 没有token或token已过期时需要先获取token
	 */
	public static boolean needsToken() {
		DefaultPreference pref = PreferenceProvider.getDefaultPreference();
		// Seconds, to compare with getLastTokenTime() and TOKEN_LIFETIME.
		long now = new Date().getTime() / 1000l;
		// The limit is inclusive. A token from time 1000 needs renewing from 8200 on. getToken()
		// must not be null.
		return pref.getToken().length() == 0
				|| now - pref.getLastTokenTime() >= TOKEN_LIFETIME;
	}

	/**
	 * 对参数签名：按参数名排序，空值不参与签名，末尾加上token
	 */
	public static String computeSign(List<HttpRequestParamEntity> list) {
		// Sorted on a copy, so the caller's list keeps its order.
		List<HttpRequestParamEntity> sorted = new ArrayList<HttpRequestParamEntity>(list);
		Collections.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (HttpRequestParamEntity param : sorted) {
			// An empty value adds neither its pair nor an '&'.
			if (param.value == null || param.value.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(param.name).append('=').append(param.value);
		}
		// The token follows with no separator. For a=1 and b=2 it becomes "a=1&b=2" + token.
		return md5(sb.append(PreferenceProvider.getDefaultPreference().getToken()).toString());
	}

	/**
	 * token接口的oauth参数：MD5(appid + t1)
	 */
	public static String computeOauthToken(int t1) {
		// t1 is appended as decimal text.
		return md5("YOUR_APP_ID" + t1);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive. "%02x" keeps leading zeros,
				// giving 32 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to
			// happen.
			throw new RuntimeException(e);
		}
	}
}
