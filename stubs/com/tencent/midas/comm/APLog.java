// Stand-in for the Midas payment SDK's logger (com.tencent.midas).
package com.tencent.midas.comm;

import android.util.Log;

public class APLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
