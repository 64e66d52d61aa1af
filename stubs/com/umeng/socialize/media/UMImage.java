// Stand-in for the Umeng social SDK (sign-in and share service), written for this project: a share image with its
// title (a_3) and target link (e(String)), under the names the app calls.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public final Bitmap bitmap;
    public String a_3;
    public String targetUrl;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void e(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
