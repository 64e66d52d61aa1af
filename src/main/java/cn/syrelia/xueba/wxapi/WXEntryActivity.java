/*
 * Passes the openId and accessToken extras of its starting Intent on as a NamedParams event named
 * "weixin_token" on the default EventBus. It then finishes without showing anything.
 */
package cn.syrelia.xueba.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.syrelia.xueba.params.NamedParams;

import de.greenrobot.event.EventBus;

/**
 * 微信回调界面：读出登录结果，发出 "weixin_token" 事件后关闭。
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NamedParams params = new NamedParams("weixin_token");
        params.params.put("openId", getIntent().getStringExtra("openId"));
        params.params.put("accessToke", getIntent().getStringExtra("accessToken"));
        // A plain post reaches only subscribers registered at this moment.
        EventBus.getDefault().post(params);
        finish();
    }
}
