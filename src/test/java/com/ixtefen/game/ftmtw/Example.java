/*
 * Drives the game host under a simulated Android runtime and prints, rather than asserts, what
 * each call returns, prefixing every line with "EXAMPLE:". Before each test a splash clip is
 * registered and the main activity is built and set up. A plugin result listener prints each login
 * result and, for login plugin info, its plugin data. The tests cover the calls the engine's
 * scripts make, a login plugin, a product query and a login telemetry recorder, each printing what
 * comes back.
 */
package com.ixtefen.game.ftmtw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.widget.TextView;

import com.tencent.gcloud.gpm.gem.core.login.LoginEventRecorder;
import com.tencent.gcloud.gpm.gem.core.speed.PingSpeedTester;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.ui.MSDKLoginUIToast;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.login.GarenaLogin;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.kgvmp.haptic.HapticEffects;
import com.tencent.kgvmp.haptic.HapticPlayer;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.business.payhub.garena.APProductInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * The hosts' part, runnable: what the engine's scripts, MSDK, Midas and GPM call, and what comes
 * back. Run: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private FTMain main;

    @Before
    public void startGame() {
        // Sends simulated log output to standard output, so library log lines appear next to the
        // printed results.
        ShadowLog.stream = System.out;
        Start.registerSplashClip(1000);
        main = Robolectric.buildActivity(FTMain.class).setup().get();
        IT.setPluginRetListener((observerID, ret, seqID) -> System.out.println("EXAMPLE: MSDK got " + observerID + " "
                + ret + (ret instanceof MSDKLoginPluginInfo ? " " + ((MSDKLoginPluginInfo) ret).pluginData : "")));
    }

    @Test
    public void engineScripts() {
        // Dims the screen and keeps it on, then prints wifi level, notification state, install
        // permission and a manifest flag read with the default true.
        main.SetBrightness(true);
        main.KeepScreenOn();
        System.out.println("EXAMPLE: wifi level " + main.ObtainWifistrength() + ", notifications "
                + main.IsNotificationEnabled() + ", install permission " + main.CheckSelfInstallPermission()
                + ", convert prices " + main.GetMetaBool("MIDAS.CONVERT_GOOGLPLAY_PRICES", true));
        // The haptic player is initialised against the activity, then plays one preset effect and
        // one looping JSON pattern. The printed fallback flag and the vibrator shadow's
        // milliseconds show which path played.
        HapticPlayer haptics = HapticPlayer.getInstance().init(main);
        haptics.playEffect(new HapticEffects.Effect("click", 40), 50);
        haptics.playLoopPattern("{\"Pattern\":[{\"Event\":{\"EventType\":\"SINE\",\"RelativeTime\":0,\"Duration\":60}}]}", 1, 200);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        System.out.println("EXAMPLE: haptics fallback " + haptics.usesFallback() + ", vibrator played "
                + shadowOf(vibrator).getMilliseconds() + " ms");
    }

    @Test
    public void msdk() {
        // One plugin instance goes through a login, an auto-login, a login on a second sub-channel
        // and a logout, each with its own sequence id. Results reach the listener set in
        // startGame.
        GarenaLogin plugin = new GarenaLogin("1");
        plugin.login(params("2", 112, "Guest"));
        plugin.autoLogin(params("3", 111, "Guest"));
        plugin.login(params("4", 113, "Facebook"));
        plugin.logout(params("5", 117, "Facebook"));
        MSDKLoginUIToast.getInstance().showToast(MSDKPlatform.getActivity(), "Signed in");
        // Reads the text from the custom toast layout's text view to show that the message reached
        // the view.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.msdk_login_ui_toast_textview);
        System.out.println("EXAMPLE: toast shown: " + text.getText());
    }

    @Test
    public void midas() {
        // A login runs before the product query, as in the msdk test. The request extras use the
        // key=value&key=value form.
        new GarenaLogin("1").login(params("2", 112, "Guest"));
        APMidasGameRequest request = new APMidasGameRequest();
        request.extras = "serverId=1&roleId=2&local=en_US";
        new APProductInfo().getProductInfo((Activity) main, request, info -> System.out.println("EXAMPLE: products " + info));
        System.out.println("EXAMPLE: product list asked");
    }

    @Test
    public void gpm() throws Exception {
        // The recorder prints each report through the sink given to init. Custom parameters are
        // added to the category before its three stages are recorded, and only the third passes
        // true as the last flag.
        LoginEventRecorder.init((category, data) -> System.out.println("EXAMPLE: GPM report " + category + " " + data));
        HashMap<String, String> custom = new HashMap<>();
        custom.put("channel", "Guest");
        LoginEventRecorder.addCustomParams("Garena", custom);
        LoginEventRecorder.record("Garena", 1, true, false, "init", false);
        LoginEventRecorder.record("Garena", 2, true, false, "auth", false);
        LoginEventRecorder.record("Garena", 3, true, false, "done", true);
        PingSpeedTester tester = new PingSpeedTester();
        tester.setOnDelayListener(delay -> System.out.println("EXAMPLE: delay to 127.0.0.1 " + delay + " ms"));
        // Three loopback probes with a one-second timeout each; the listener set above prints the
        // delay it receives.
        tester.getDelay(InetAddress.getByName("127.0.0.1"), 3, 1);
    }

    /**
     * Builds login params with only a sequence id, a method id and a sub-channel set; every other
     * field keeps its default.
     */
    private static MSDKLoginParams params(String seqID, int methodID, String subChannel) {
        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = seqID;
        params.methodID = methodID;
        params.subChannel = subChannel;
        return params;
    }
}
