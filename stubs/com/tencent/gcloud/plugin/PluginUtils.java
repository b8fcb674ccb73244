// Stand-in for GCloud's plug-in loader (com.tencent.gcloud.plugin): loads a native library, logging
// instead of throwing when it is not there.
package com.tencent.gcloud.plugin;

import android.util.Log;

public class PluginUtils {

    public static void loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
        } catch (Throwable t) {
            Log.w("GCloud", "native library " + libName + " not loaded: " + t);
        }
    }
}
