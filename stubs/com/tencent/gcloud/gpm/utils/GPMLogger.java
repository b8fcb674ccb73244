// Stand-in for the GPM SDK's logger (com.tencent.gcloud.gpm): writes log lines only.
package com.tencent.gcloud.gpm.utils;

import android.util.Log;

public class GPMLogger {
    private static final String TAG = "GPM";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(Throwable t, String msg) {
        Log.w(TAG, msg, t);
    }

    public static void dispatch(int type, String msg) {
        Log.d(TAG, "dispatch " + type + ": " + msg);
    }
}
