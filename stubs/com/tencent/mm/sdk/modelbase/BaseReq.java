// Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, a share service), written for this project: a request to WeChat.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
