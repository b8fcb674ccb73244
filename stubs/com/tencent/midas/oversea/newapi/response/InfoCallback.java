// Stand-in for the Midas payment SDK's result callback (com.tencent.midas).
package com.tencent.midas.oversea.newapi.response;

public interface InfoCallback {
    void callback(String result);
}
