// Stand-in for the MSDK host (com.tencent.gcloud.msdk): the tools it lends to plug-ins (config,
// reports, the plug-in result channel, bitmaps).
package com.tencent.gcloud.msdk.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

public class IT {
    private static final String CONFIG_FILE = "msdk.properties";

    /** Receives what plug-ins report to MSDK (a test or the example registers one). */
    public interface PluginRetListener {
        void onPluginRet(int observerID, MSDKRet ret, String seqID);
    }

    private static volatile PluginRetListener sPluginRetListener;

    public static void setPluginRetListener(PluginRetListener listener) {
        sPluginRetListener = listener;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNonEmpty(String s) {
        return !isEmpty(s);
    }

    public static String getConfig(String key, String def) {
        Properties config = loadConfig();
        return config == null ? def : config.getProperty(key, def);
    }

    public static boolean getDebugConfig(String key, boolean def) {
        String value = getConfig(key, null);
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    private static Properties loadConfig() {
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            return null;
        }
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            Properties config = new Properties();
            config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return config;
        } catch (Exception e) {
            MSDKLog.e("can not read assets/" + CONFIG_FILE + " : " + e);
            return null;
        }
    }

    public static void reportPlugin(String pluginVersion, String channel, String sdkVersion, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] reportPlugin " + channel + " plugin " + pluginVersion + ", sdk " + sdkVersion + ", extra " + extra);
    }

    public static void onPluginRetCallback(int observerID, MSDKRet ret, String seqID) {
        MSDKLog.d("[ " + seqID + " ] onPluginRetCallback observer " + observerID + " : " + ret);
        if (observerID == 109 && ret instanceof MSDKLoginPluginInfo) {
            MSDKLoginRet loginRet = new MSDKLoginRet(ret.methodNameID, ret.retCode, ret.retMsg, ret.thirdCode, ret.thirdMsg);
            loginRet.channelInfo = ((MSDKLoginPluginInfo) ret).pluginData;
            MSDKLogin.setLoginRet(loginRet);
        }
        PluginRetListener listener = sPluginRetListener;
        if (listener != null) {
            listener.onPluginRet(observerID, ret, seqID);
        }
    }

    public static void queryBitmap(MSDKInnerCallback<HashMap<String, Bitmap>> callback, String path) {
        HashMap<String, Bitmap> result = new HashMap<>();
        if (path != null && new File(path).canRead()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                result.put(path, bitmap);
            }
        }
        if (!result.containsKey(path)) {
            MSDKLog.e("queryBitmap: can not read " + path);
        }
        callback.onNotify(result);
    }
}
