// Stand-in for the MSDK host (com.tencent.gcloud.msdk): the result of an MSDK call.
package com.tencent.gcloud.msdk.api;

public class MSDKRet {
    public int methodNameID;
    public int retCode;
    public String retMsg;
    public int thirdCode;
    public String thirdMsg;

    public MSDKRet(int methodNameID, int retCode) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
    }

    public MSDKRet(int retCode, int thirdCode, String thirdMsg) {
        this.retCode = retCode;
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(retCode, thirdCode, thirdMsg);
        this.methodNameID = methodNameID;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{methodNameID=" + methodNameID + ", retCode=" + retCode
                + ", retMsg='" + retMsg + "', thirdCode=" + thirdCode + ", thirdMsg='" + thirdMsg + "'}";
    }
}
