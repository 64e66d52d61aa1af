// Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, a share service), written for this project: the API the app calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();
}
