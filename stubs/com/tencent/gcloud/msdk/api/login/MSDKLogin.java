// Stand-in for the MSDK host (com.tencent.gcloud.msdk): keeps the last login result.
package com.tencent.gcloud.msdk.api.login;

public class MSDKLogin {
    private static volatile MSDKLoginRet sLoginRet;

    public static MSDKLoginRet getLoginRet() {
        return sLoginRet;
    }

    public static void setLoginRet(MSDKLoginRet loginRet) {
        sLoginRet = loginRet;
    }
}
