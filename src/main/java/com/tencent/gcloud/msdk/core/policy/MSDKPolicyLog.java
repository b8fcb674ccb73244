/*
 * Writes a debug message under the given tag to the platform log.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.util.Log;

public class MSDKPolicyLog {

    public static void d(Context context, String tag, String msg) {
        Log.d(tag, msg);
    }
}
