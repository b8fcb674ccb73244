// Stand-in for the GPM SDK's lifecycle helper: registers callbacks on the running Application.
package com.tencent.gcloud.gpm.gem.base.lifecycle;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Log;

public class ActivityLifecycleDetector {

    public static void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            Log.w("GPM", "no Application yet, lifecycle callbacks not registered");
            return;
        }
        app.registerActivityLifecycleCallbacks(callbacks);
    }
}
