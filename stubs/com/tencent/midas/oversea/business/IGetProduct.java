// Stand-in for the Midas payment SDK's product query interface (com.tencent.midas).
package com.tencent.midas.oversea.business;

import android.app.Activity;
import android.content.Context;

import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.newapi.response.InfoCallback;

import java.util.List;

public interface IGetProduct {
    void getProductInfo(Context context, List<String> ids, InfoCallback callback);

    void getProductInfo(Activity context, APMidasGameRequest request, InfoCallback callback);
}
