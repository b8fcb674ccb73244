// Stand-in for the MSDK host (com.tencent.gcloud.msdk): what a login plug-in hands back to MSDK.
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKLoginPluginInfo extends MSDKRet {
    public String channel;
    public int channelID;
    public String channelOpenID;
    public String pluginData;
    public String extraJson;

    public MSDKLoginPluginInfo(int methodNameID) {
        super(methodNameID, 0);
    }
}
