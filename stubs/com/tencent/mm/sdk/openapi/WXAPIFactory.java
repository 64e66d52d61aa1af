// Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, a share service), written for this project: asks the PackageManager for the WeChat app and hands it the message with an Intent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registeredId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                // Unlike the WeChat SDK, this plain share Intent never gets an answer back to
                // WXEntryActivity.
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).setType("text/plain");
                intent.putExtras(bundle);
                intent.putExtra("appId", registeredId);
                intent.putExtra(Intent.EXTRA_TITLE, bundle.getString("title"));
                intent.putExtra(Intent.EXTRA_TEXT, bundle.getString("description"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
