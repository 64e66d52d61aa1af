// Small replacement of xUtils 2.x written for this project: android.util.Log behind switches, tagged with the calling class, method and line.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;
    public static boolean allowWtf = true;

    private static String tag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                + "(L:" + caller.getLineNumber() + ")";
    }

    public static void d(String content) {
        if (allowD) Log.d(tag(), content);
    }

    public static void e(String content) {
        if (allowE) Log.e(tag(), content);
    }

    public static void i(String content) {
        if (allowI) Log.i(tag(), content);
    }
}
