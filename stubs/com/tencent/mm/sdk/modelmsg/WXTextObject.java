// Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, a share service), written for this project: text content.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("text", text);
    }
}
