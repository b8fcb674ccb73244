// Stand-in for Garena's sign-in SDK (com.beetalk.sdk.facebook): the Facebook client; it holds no Facebook state.
package com.beetalk.sdk.facebook;

import android.app.Activity;
import android.util.Log;

public class FBClient {
    private static final String TAG = "FBClient";

    public static void clearSession(Activity activity) {
        Log.d(TAG, "clearSession: no Facebook session held");
    }
}
