// Stand-in for the MSDK host (com.tencent.gcloud.msdk): what a plug-in with automatic login implements.
package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;

public interface AutoLoginInterface {
    void autoLogin(MSDKLoginParams params);
}
