// Stand-in for the Midas payment SDK's game request (com.tencent.midas): only the extras the plug-in reads.
package com.tencent.midas.oversea.api.request;

public class APMidasGameRequest {
    public String extras;
}
