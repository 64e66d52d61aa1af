// Stand-in for the Umeng social SDK (sign-in and share service), written for this project: its logger, under the name
// the app calls.
package com.umeng.socialize.utils;

import android.util.Log;

public class g {
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }
}
