/*
 * Fetches the list of purchasable items from the Garena payment platform and returns it as a JSON
 * string. The Activity overload reads app meta-data, the current login session and the request's
 * extras to build a GGPayment. It then asks GGAndroidPaymentPlatform for payment channels
 * asynchronously. The callback flattens every channel's denominations into one JSONArray, and
 * getRet wraps each result in an object with "ret", "msg" and an optional "productInfo".
 * Exceptions while building or starting the request are reported as "-3", and platform errors as
 * "-2".
 */
package com.tencent.midas.oversea.business.payhub.garena;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.beetalk.sdk.GGLoginSession;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;
import com.ixtefen.pay.android.data.GGPayment;
import com.tencent.midas.comm.APLog;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.business.IGetProduct;
import com.tencent.midas.oversea.newapi.response.InfoCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APProductInfo implements IGetProduct {
    private final String LOGTAG = "GarenaProductInfo";
    /**
     * Result codes are placed in the "ret" field of the JSON passed to the callback, and "0" marks
     * success.
     */
    private static final String ERROR_LOCAL = "-1";
    private static final String ERROR_DATA = "-2";
    private static final String ERROR_PARAM = "-3";
    private static final String ERROR_SUCCESS = "0";

    @Override
    public void getProductInfo(Context context, List<String> ids, InfoCallback callback) {
        // This overload only logs, and the callback is never invoked, so callers must use the
        // Activity overload to get a result.
        APLog.e("ForGarena", "Please call another getProductinfo method");

    }

    @Override
    public void getProductInfo(Activity context, APMidasGameRequest request,
                               final InfoCallback finalCallback) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data; the resulting exception is
            // caught below and answered with ERROR_PARAM.
            String appID = info.metaData.getString("MIDAS.APP_SDK_ASSIGN_ID");
            APLog.i(LOGTAG, "appid:" + appID);

            GGPayment.GGPaymentBuilder paymentBuilder = new GGPayment.GGPaymentBuilder();
            paymentBuilder.setAppId(appID);
            paymentBuilder.setBuyerId(GGLoginSession.getCurrentSession().getOpenId());
            paymentBuilder.setToken(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
            String extras = request.extras;
            // APPay.url2Map turns the extras into the map from which serverId, roleId, rebateId
            // and local are read.
            HashMap<String, String> extraMap = APPay.url2Map(extras);
            APLog.i(LOGTAG, "extras:" + extras);
            // parseInt throws if serverId or roleId is missing or not numeric, which also ends in
            // the outer catch.
            paymentBuilder.setServerId(Integer.parseInt(extraMap.get("serverId")));
            APLog.i(LOGTAG, "serverId:" +  Integer.parseInt(extraMap.get("serverId")));
            paymentBuilder.setRoleId(Integer.parseInt(extraMap.get("roleId")));
            APLog.i(LOGTAG, "roleid:" + Integer.parseInt(extraMap.get("roleId")));
            paymentBuilder.setPlatform(GGLoginSession.getCurrentSession().getPlatform());

            String name = info.metaData.getString("MIDAS.VIRTUAL_CURRENCY_NAME");
            APLog.i(LOGTAG, "virtual name:" + name);

            // A missing or non-numeric rebateId makes Long.valueOf throw, and the catch falls back
            // to -1 instead of failing the whole request.
            String rebateId = extraMap.get("rebateId");
            try {
                if (TextUtils.isEmpty("rebateId")) {
                    paymentBuilder.setRebateId(-1L);
                } else {
                    paymentBuilder.setRebateId(Long.valueOf(rebateId));
                }
            } catch (Exception e) {
                paymentBuilder.setRebateId(-1L);
            }
            // Bundle.getBoolean returns false when the key is absent, so price conversion stays
            // off unless the meta-data sets it.
            boolean isConvertGooglePlayPrices = info.metaData.getBoolean("MIDAS.CONVERT_GOOGLPLAY_PRICES");
            APLog.d("isConvertGooglePlayPrices", isConvertGooglePlayPrices + ";" + isConvertGooglePlayPrices);
            paymentBuilder.setConvertGooglePlayPrices(isConvertGooglePlayPrices);

            // "local" is expected as "language_COUNTRY"; defaults apply to missing parts
            String languageStr = "zh";
            String countryStr = "TW";
            String locale = extraMap.get("local");
            if (!TextUtils.isEmpty(locale)) {
            	// For example, "en_US" gives en and US. "en" or "en_" splits to a single part
            	// because trailing empty strings are dropped, so the error is logged and zh_TW is
            	// kept. "_US" keeps zh but takes US.
            	String[] data = locale.split("_");
            	if (data!=null && data.length == 2) {
            		if(!TextUtils.isEmpty(data[0])) {
            			languageStr = data[0];
            		}
            		APLog.i(LOGTAG, "language:" + languageStr);
            		if(!TextUtils.isEmpty(data[1])) {
            			countryStr = data[1];
            		}
            		APLog.i(LOGTAG, "country:" + countryStr);
            	} else {
            		APLog.e(LOGTAG, "local info is error");
            	}
            }
            Locale local = new Locale(languageStr, countryStr);
  			paymentBuilder.setLocale(local);
  			paymentBuilder.setVirtualCurrencyName(name);
            // The call returns at once and the result arrives later in onResultObtained, which is
            // the only place the success or "-2" callback is sent.
            GGAndroidPaymentPlatform.getPaymentChannelList(context, paymentBuilder.build(),
            		new GGAndroidPaymentPlatform.GGPaymentOptionsCallback() {

						@Override
						public void onResultObtained(
								List<GGPayment.PaymentChannel> channelList,
								Exception error)
						{
							// Either condition ends the request with "-2". When only the list is
							// null, the message says so because there is no exception text.
							if (error != null || channelList == null) {
								finalCallback.callback(getRet(ERROR_DATA, error == null ? "no channel list" : error.getMessage(), null));
								return;
							}
							// One array collects the items from all channels, so the output does
							// not record which channel a denomination came from.
							JSONArray list = new JSONArray();
							for (GGPayment.PaymentChannel data : channelList) {
								List<GGPayment.Denomination> items = data
										.getItems();
								// A JSONException stops the rest of this channel's items. Items
								// already added stay in the list, and the result is still reported
								// as success.
								try {
									for (GGPayment.Denomination item : items) {
										JSONObject obj = new JSONObject();
										obj.put("name", item.getName());
										obj.put("price", item.getPrice());
										obj.put("promo_amount", item.getPromoPoints());
										obj.put("iconUrl", item.getIconUrl());
										obj.put("id", item.getItemId());
										obj.put("isInPromotion", item.isInPromotion());
										obj.put("rebateId", item.getRebateId());
										obj.put("app_point_amount", item.getAppPoints());
										obj.put("one_time_promo_amount", item.getOneTimePromoPoints());
										list.put(obj);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// This runs after each channel, so the log shows the array growing
								// cumulatively.
								Log.d("garenaProductList", list.toString());
							}
							finalCallback.callback(getRet(ERROR_SUCCESS, "succ", list));
						}

					});

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from reading meta-data, the session or extras, or from starting the
            // channel request, ends here with "-3" and no product list.
            finalCallback.callback(getRet(ERROR_PARAM, e.getMessage(), null));
        }
    }
    /**
     * Builds the callback payload, adding productInfo only when data is non-null. With org.json,
     * putting a null msg removes the key, so "msg" is absent when an exception has no message.
     */
    private String getRet(String ret, String msg, JSONArray data) {
        JSONObject res = new JSONObject();
        try {
            res.put("ret", ret);
            res.put("msg", msg);
            if (data != null) {
                res.put("productInfo", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res.toString();
    }
}
