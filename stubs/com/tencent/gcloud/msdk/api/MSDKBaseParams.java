// Stand-in for the MSDK host (com.tencent.gcloud.msdk): the parameters of a plug-in call.
package com.tencent.gcloud.msdk.api;

public class MSDKBaseParams {
    public String seqID;
    public int methodID;
    public String subChannel;
    public String extraJson;
}
