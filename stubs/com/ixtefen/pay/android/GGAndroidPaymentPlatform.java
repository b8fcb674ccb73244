// Stand-in for Garena's payment SDK (com.ixtefen.pay.android): lists only the channels a test set; sells nothing by itself.
package com.ixtefen.pay.android;

import android.app.Activity;

import com.ixtefen.pay.android.data.GGPayment;

import java.util.ArrayList;
import java.util.List;

public class GGAndroidPaymentPlatform {
    private static List<GGPayment.PaymentChannel> paymentChannels = new ArrayList<>();
    private static GGPayment lastPayment;
    private static Exception paymentError;

    public interface GGPaymentOptionsCallback {
        void onResultObtained(List<GGPayment.PaymentChannel> channelList, Exception error);
    }

    // Test hook: the channels getPaymentChannelList answers with; null means none.
    public static void setPaymentChannels(List<GGPayment.PaymentChannel> channels) {
        paymentChannels = channels == null ? new ArrayList<>() : new ArrayList<>(channels);
    }

    // Test hook: the error getPaymentChannelList answers with instead of channels; null means none.
    public static void setPaymentError(Exception error) {
        paymentError = error;
    }

    // Test hook: the payment of the last getPaymentChannelList call.
    public static GGPayment getLastPayment() {
        return lastPayment;
    }

    public static void getPaymentChannelList(Activity activity, GGPayment payment, GGPaymentOptionsCallback callback) {
        lastPayment = payment;
        callback.onResultObtained(paymentError == null ? new ArrayList<>(paymentChannels) : null, paymentError);
    }
}
