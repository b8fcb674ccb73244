// Stand-in for the haptics SDK's logger (com.tencent.kgvmp).
package com.tencent.kgvmp.util;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
