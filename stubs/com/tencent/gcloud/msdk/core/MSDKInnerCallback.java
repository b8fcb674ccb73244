// Stand-in for the MSDK host (com.tencent.gcloud.msdk): callback of the host's helpers.
package com.tencent.gcloud.msdk.core;

import com.tencent.gcloud.msdk.api.MSDKRet;

public interface MSDKInnerCallback<T> {
    void onNotify(T notification);

    void onResult(MSDKRet ret);
}
