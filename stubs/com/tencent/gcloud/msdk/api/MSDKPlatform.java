// Stand-in for the MSDK host (com.tencent.gcloud.msdk): keeps the activity the plug-ins work with.
package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.util.Log;

public class MSDKPlatform {
    private static volatile Activity sActivity;

    public static Activity getActivity() {
        return sActivity;
    }

    public static void initialize(Activity activity) {
        Log.d("MSDK", "MSDKPlatform.initialize " + activity);
        sActivity = activity;
    }
}
