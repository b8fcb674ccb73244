/*
 * Tests the Garena login plugin against a fake GGPlatform, from the result codes and observer ids
 * it reports back to the parts of GarenaUtil it relies on. IT's plugin listener stores the last
 * observer id and MSDKRet in two fields, and login() reads ret right after the call. That only
 * works because the plugin reports before login returns. setUp resets the fake platform, the
 * stored login result and GarenaUtil's private isInited flag, so every test starts uninitialized.
 * Method id 111 is a plain login, 112 a login whose result goes to observer 109, 113 a bind and
 * 117 a logout.
 */
package com.tencent.gcloud.msdk.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.GGPlatform;
import com.ixtefen.pay.android.GGErrorCode;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.common.GarenaUtil;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GarenaLoginTest {
    private Activity activity;
    /**
     * Observer id from the most recent plugin callback; 101, 108 and 109 are the ones checked
     * below.
     */
    private int observer;
    private MSDKRet ret;

    @Before
    public void setUp() throws Exception {
        // GGPlatform here is a fake with static state: its sessions and queued failures carry over
        // between tests unless reset.
        GGPlatform.reset();
        MSDKLogin.setLoginRet(null);
        IT.setPluginRetListener((id, r, seq) -> {
            observer = id;
            ret = r;
        });
        // Clears the private one-time init flag through reflection, so SDK initialization runs
        // again in every test.
        Field inited = GarenaUtil.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.initialize(activity);
    }

    /**
     * Every call uses seqID "s"; only the method id and sub-channel vary.
     */
    private static MSDKLoginParams params(int methodID, String subChannel) {
        MSDKLoginParams p = new MSDKLoginParams();
        p.seqID = "s";
        p.methodID = methodID;
        p.subChannel = subChannel;
        return p;
    }

    /**
     * Returns whatever the listener stored during login; if the plugin made no callback, this is
     * the previous test step's result.
     */
    private MSDKRet login(int methodID, String subChannel) {
        new GarenaLogin("s").login(params(methodID, subChannel));
        return ret;
    }

    private static String token() {
        return GGLoginSession.getCurrentSession().getTokenValue().getAuthToken();
    }

    @Test
    public void initializeSetsUpSdkOnce() {
        // With a null activity, building the plugin must not initialize the SDK: nothing is logged
        // under GGPlatform.
        MSDKPlatform.initialize(null);
        new GarenaLogin("s");
        assertTrue(ShadowLog.getLogsForTag("GGPlatform").isEmpty());
        // Two plugins built after a real initialize must log the four init lines only once.
        MSDKPlatform.initialize(activity);
        new GarenaLogin("s");
        new GarenaLogin("s");
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("GGPlatform").forEach(l -> logs.add(l.msg));
        assertEquals(Arrays.asList("initialize", "setAppId 100001", "setGarenaLoginTitle FTM",
                "GGSetEnvironment PRODUCTION"), logs);
    }

    @Test
    public void loginEachSubChannel() throws Exception {
        String[] subs = {"Garena", "Facebook", "Guest", "Google", "WeChat"};
        // Expected session platform numbers, in the same order as subs: Garena 1, Facebook 4,
        // Guest 2, Google 5, WeChat 6.
        int[] platforms = {1, 4, 2, 5, 6};
        for (int i = 0; i < subs.length; i++) {
            MSDKLoginPluginInfo info = (MSDKLoginPluginInfo) login(112, subs[i]);
            assertEquals(109, observer);
            assertEquals(platforms[i], GGLoginSession.getCurrentSession().getPlatform().intValue());
            assertEquals("Garena", info.channel);
            assertEquals(10, info.channelID);
            // pluginData is JSON whose uid equals channelOpenID and whose token equals the current
            // session's auth token.
            JSONObject data = new JSONObject(info.pluginData);
            assertEquals(info.channelOpenID, data.getString("uid"));
            assertEquals(token(), data.getString("token"));
        }
        // A sub-channel outside the five above fails with retCode 11 and goes to observer 101.
        assertEquals(11, login(111, "Line").retCode);
        assertEquals(101, observer);
    }

    @Test
    public void cachedSessionReusedWithAutoLoginFlags() throws Exception {
        MSDKLoginPluginInfo first = (MSDKLoginPluginInfo) login(111, "Guest");
        // The first guest login starts a session, so autoLoginFlags is false; the second reuses
        // the cached session and reports it as true with the same pluginData.
        assertFalse(new JSONObject(first.extraJson).getBoolean("autoLoginFlags"));
        MSDKLoginPluginInfo again = (MSDKLoginPluginInfo) login(111, "Guest");
        assertEquals(first.pluginData, again.pluginData);
        assertTrue(new JSONObject(again.extraJson).getBoolean("autoLoginFlags"));
    }

    @Test
    public void signInFailures() {
        // Failure mapping: user cancel gives 2; any other code gives 9999. Its thirdCode is 1 when
        // the failure carries an exception and the raw code otherwise. A login that ends without a
        // session gives 3.
        GGPlatform.failNextLogin(GGErrorCode.USER_CANCELLED.getCode());
        assertEquals(2, login(111, "Garena").retCode);
        assertEquals(101, observer);
        GGPlatform.failNextLogin(7, new Exception("x"));
        assertEquals(9999, login(111, "Garena").retCode);
        assertEquals(1, ret.thirdCode);
        GGPlatform.failNextLogin(7);
        assertEquals(9999, login(111, "Garena").retCode);
        assertEquals(7, ret.thirdCode);
        GGPlatform.failNextLoginWithoutSession();
        assertEquals(3, login(111, "Garena").retCode);
    }

    @Test
    public void bind() throws Exception {
        // Binding with no guest session in place fails with 10.
        assertEquals(10, login(113, "Facebook").retCode);
        login(111, "Guest");
        String guestId = GGLoginSession.getCurrentSession().getOpenId();
        String guestToken = token();
        // Binding to the guest sub-channel itself fails with 11.
        assertEquals(11, login(113, "Guest").retCode);
        // A bind from a guest session returns both identities: the guest openid and token captured
        // before the bind, and the new session's SNS openid and token.
        JSONObject data = new JSONObject(((MSDKLoginPluginInfo) login(113, "Facebook")).pluginData);
        assertEquals(guestId, data.getString("garena_guest_openid"));
        assertEquals(guestToken, data.getString("garena_guest_token"));
        assertEquals(GGLoginSession.getCurrentSession().getOpenId(), data.getString("garena_sns_openid"));
        assertEquals(token(), data.getString("garena_sns_token"));
        // Once the guest has been bound, a further bind fails with 10.
        assertEquals(10, login(113, "Google").retCode);
    }

    @Test
    public void autoLogin() throws Exception {
        GarenaLogin plugin = new GarenaLogin("s");
        // With no cached session, auto-login fails with 10.
        plugin.autoLogin(params(111, "Guest"));
        assertEquals(10, ret.retCode);
        String data = ((MSDKLoginPluginInfo) login(111, "Guest")).pluginData;
        // An empty sub-channel also fails with 10 and is sent to observer 101.
        plugin.autoLogin(params(111, ""));
        assertEquals(10, ret.retCode);
        assertEquals(101, observer);
        // After a guest login, auto-login returns the cached session's pluginData unchanged.
        plugin.autoLogin(params(111, "Guest"));
        assertEquals(data, ((MSDKLoginPluginInfo) ret).pluginData);
    }

    @Test
    public void logout() {
        GarenaLogin plugin = new GarenaLogin("s");
        login(111, "Facebook");
        plugin.logout(params(117, "Facebook"));
        assertEquals(108, observer);
        assertEquals(117, ret.methodNameID);
        assertEquals(0, ret.retCode);
        login(111, "Garena");
        // Cleared so the next check proves that this logout, with a null sub-channel, reports by
        // itself.
        ret = null;
        plugin.logout(params(117, null));
        assertEquals(117, ret.methodNameID);
        // After logout no last login session is left.
        assertFalse(GGPlatform.getLastLoginSession(activity));
    }

    @Test
    public void rules() {
        GarenaLogin plugin = new GarenaLogin("s");
        // Only method 111 requires a logout before it runs; 112 and 113 do not.
        assertFalse(plugin.isSetNoNeedLogoutBeforeAction(111, "s"));
        assertTrue(plugin.isSetNoNeedLogoutBeforeAction(112, "s"));
        assertTrue(plugin.isSetNoNeedLogoutBeforeAction(113, "s"));
        GGLoginSession.SessionProvider[] mapped = new GGLoginSession.SessionProvider[5];
        String[] names = {"Garena", "Facebook", "Google", "Guest", "WeChat"};
        for (int i = 0; i < 5; i++) {
            // WeChat maps to REFRESH_TOKEN, not to a provider of its own.
            mapped[i] = GarenaUtil.getLoginPlatformByChannel(names[i]);
        }
        assertArrayEquals(new GGLoginSession.SessionProvider[]{GGLoginSession.SessionProvider.GARENA,
                GGLoginSession.SessionProvider.FACEBOOK, GGLoginSession.SessionProvider.GOOGLE,
                GGLoginSession.SessionProvider.GUEST, GGLoginSession.SessionProvider.REFRESH_TOKEN}, mapped);
        assertTrue(GarenaUtil.isLinkFormCorrect("http://a") && GarenaUtil.isLinkFormCorrect("https://a"));
        assertFalse(GarenaUtil.isLinkFormCorrect("ftp://a") || GarenaUtil.isLinkFormCorrect(""));
    }

    @Test
    public void queryAndCompressBitmap() throws Exception {
        File file = new File(activity.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 3x2 PNG in the cache dir is the input to compress.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CompletableFuture<byte[]> bytes = new CompletableFuture<>();
        List<MSDKRet> failures = new ArrayList<>();
        MSDKInnerCallback<byte[]> callback = new MSDKInnerCallback<byte[]>() {
            public void onNotify(byte[] b) {
                bytes.complete(b);
            }

            public void onResult(MSDKRet r) {
                failures.add(r);
            }
        };
        GarenaUtil.queryAndCompressBitmap(file.getPath(), 42, "s", callback);
        // The bytes may arrive on another thread, so the future waits up to 5 seconds.
        byte[] png = bytes.get(5, TimeUnit.SECONDS);
        // Bytes 1 to 3 of a PNG signature spell "PNG"; the decoded width must still be 3.
        assertEquals("PNG", new String(png, 1, 3));
        assertEquals(3, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // An empty path fails with retCode 11 and a missing file with 3 and thirdCode -1. Both
        // failures carry the method id 42 passed in.
        GarenaUtil.queryAndCompressBitmap("", 42, "s", callback);
        GarenaUtil.queryAndCompressBitmap(file.getPath() + "x", 42, "s", callback);
        assertEquals(2, failures.size());
        assertEquals(42, failures.get(0).methodNameID);
        assertEquals(11, failures.get(0).retCode);
        assertEquals(42, failures.get(1).methodNameID);
        assertEquals(3, failures.get(1).retCode);
        assertEquals(-1, failures.get(1).thirdCode);
    }

    @Test
    public void imagePathsAndMessenger() {
        // A file URI resolves straight to its path.
        assertEquals("/sdcard/a.png", GarenaUtil.handleImageOnKitKat(Uri.parse("file:///sdcard/a.png")));
        Uri image = null;
        for (String name : new String[]{"b.png", "c.png"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // After two inserts, image points to the last one, "c.png".
            image = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        String path = GarenaUtil.handleImageOnKitKat(image);
        assertTrue(path, new File(path).getName().startsWith("c"));
        String docs = "com.android.providers.media.documents";
        ComponentName provider = new ComponentName("com.android.providers.media", "Docs");
        ProviderInfo info = new ProviderInfo();
        info.authority = docs;
        info.packageName = provider.getPackageName();
        info.name = provider.getClassName();
        // DocumentsContract only treats a URI as a document URI when its authority belongs to a
        // provider that handles PROVIDER_INTERFACE, so one is registered here.
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(activity.getPackageManager()).addIntentFilterForProvider(provider,
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // A media document URI "image:<id>" must resolve to the same path as the MediaStore URI
        // for that id.
        assertEquals(path, GarenaUtil.handleImageOnKitKat(
                DocumentsContract.buildDocumentUri(docs, "image:" + ContentUris.parseId(image))));
        assertFalse(GarenaUtil.checkFBMessengerInstalled());
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        // Installing a package named com.facebook.orca is what turns the Messenger check true.
        shadowOf(activity.getPackageManager()).installPackage(messenger);
        assertTrue(GarenaUtil.checkFBMessengerInstalled());
    }
}
