// Stand-in for the Umeng social SDK (sign-in and share service), written for this project: sign-in answers with an
// account derived from this device and the platform; WEIXIN answers through the app's WXEntryActivity, as WeChat does.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    /**
     * Unlike Umeng, no platform sign-in takes place; the account is derived locally.
     */
    public void doOauthVerify(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final String account = derive(platform.name());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platform == SHARE_MEDIA.WEIXIN) {
                    String pkg = activity.getPackageName();
                    Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
                    intent.putExtra("openId", account);
                    intent.putExtra("accessToken", derive(platform.name() + ":token"));
                    activity.startActivity(intent);
                    return;
                }
                Map<String, String> data = new HashMap<>();
                data.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", account);
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    /**
     * Empty here, unlike Umeng, which forwards results to the platform.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // 由本机 ANDROID_ID 与平台名生成的帐号
    private String derive(String salt) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((androidId + ":" + salt).getBytes("UTF-8"));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
