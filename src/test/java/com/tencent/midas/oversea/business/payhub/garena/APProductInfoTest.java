/*
 * Checks, under Robolectric, how APProductInfo turns a Garena payment-channel listing into the
 * JSON answer it hands to its callback. setUp signs in a Garena session and offers one channel
 * with one denomination, both through the static test hooks of the SDK stubs. The get helper puts
 * query-style extras on an APMidasGameRequest and collects every answer into one list per test.
 * Each test then checks the collected JSON and the GGPayment the payment stub last received: a
 * success, the default locale with a missing server id, and a platform error.
 */
package com.tencent.midas.oversea.business.payhub.garena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.GGPlatform;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;
import com.ixtefen.pay.android.data.GGPayment;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class APProductInfoTest {
    /**
     * Grows across every get call within a test, so the size and index checks count all answers
     * given so far in that test.
     */
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Both stub platforms keep static state, so it is cleared before each test; otherwise the
        // error set in platformErrorIsAnswered could leak into tests run after it.
        GGPlatform.reset();
        GGAndroidPaymentPlatform.setPaymentError(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GGPlatform.initialize(new GGLoginSession.Builder(activity)
                .setSessionProvider(GGLoginSession.SessionProvider.GARENA).build());
        // After reset no failure hook is pending, so the stub opens this session at once and makes
        // it the current session with a token.
        GGPlatform.login(activity, (session, error) -> { });
        GGAndroidPaymentPlatform.setPaymentChannels(List.of(new GGPayment.PaymentChannel(List.of(
                new GGPayment.Denomination("100 D", "30", 5, "i.png", "d100", true, 7L, 100, 2)))));
    }

    private void get(String extras) {
        APMidasGameRequest request = new APMidasGameRequest();
        request.extras = extras;
        new APProductInfo().getProductInfo(activity, request, answers::add);
    }

    @Test
    public void productListAfterGarenaSignIn() {
        get("serverId=3&roleId=9&local=en_US");
        // Each Denomination value lands under its own key: promoPoints 5 as promo_amount, itemId
        // d100 as id, appPoints 100 as app_point_amount, oneTimePromoPoints 2 as
        // one_time_promo_amount.
        assertEquals(List.of("{\"ret\":\"0\",\"msg\":\"succ\",\"productInfo\":[{\"name\":\"100 D\","
                + "\"price\":\"30\",\"promo_amount\":5,\"iconUrl\":\"i.png\",\"id\":\"d100\","
                + "\"isInPromotion\":true,\"rebateId\":7,\"app_point_amount\":100,"
                + "\"one_time_promo_amount\":2}]}"), answers);
        GGPayment payment = GGAndroidPaymentPlatform.getLastPayment();
        assertEquals(new Locale("en", "US"), payment.getLocale());
        assertEquals("ftmtw_midas_app", payment.getAppId());
        assertEquals("Diamonds", payment.getVirtualCurrencyName());
    }

    @Test
    public void defaultLocaleMissingServerIdAndContextOverload() {
        get("serverId=3&roleId=9");
        assertEquals(new Locale("zh", "TW"), GGAndroidPaymentPlatform.getLastPayment().getLocale());
        get("roleId=9");
        new APProductInfo().getProductInfo((Context) activity, List.of("d100"), answers::add);
        // Counts answers from all three calls together, so it does not fix which call gave the
        // second answer; it only requires that answer to carry ret -3.
        assertEquals(2, answers.size());
        assertTrue(answers.get(1).startsWith("{\"ret\":\"-3\""));
        assertFalse(ShadowLog.getLogsForTag("ForGarena").isEmpty());
    }

    @Test
    public void platformErrorIsAnswered() {
        GGAndroidPaymentPlatform.setPaymentError(new IllegalStateException("offline"));
        get("serverId=3&roleId=9");
        // The exception's message becomes msg, next to ret -2.
        assertEquals(List.of("{\"ret\":\"-2\",\"msg\":\"offline\"}"), answers);
    }
}
