// Stand-in for the MSDK host (com.tencent.gcloud.msdk): the parameters of a login call.
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;

public class MSDKLoginParams extends MSDKBaseParams {
    public String permissions;
}
