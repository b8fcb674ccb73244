// Stand-in for the MSDK host (com.tencent.gcloud.msdk): its lifecycle observer, which hands the
// activity to MSDKPlatform.
package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;

public class PluginMSDKLifecycle implements GCloudAppLifecycleObserver {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MSDKPlatform.initialize(activity);
    }
}
