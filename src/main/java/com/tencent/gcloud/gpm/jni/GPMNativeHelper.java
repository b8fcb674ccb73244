/*
 * Declares the JNI bridge to the library loaded as "GPM"; every method is a static native
 * declaration with no Java body. Calls fall into setup (session, device, engine, graphics and
 * cloud-control strategy), typed cloud-control lookups, begin/end brackets, metric and event
 * posting, and report events addressed by a long handle. Arguments are positional, so each Java
 * caller must pass values in exactly the declared order.
 */
package com.tencent.gcloud.gpm.jni;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;

/**
 * Holds only static members and is never meant to carry state of its own.
 */
public final class GPMNativeHelper {

    static {
        // Runs when the class is first initialized, so the library must be loadable before any
        // native method here is called; if it cannot be loaded, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("GPM");
    }

    public static native String getPlatformInfo();

    public static native void nativeSetEngineInfo(String engineName, String engineVersion,
                                                  String engineRenderer, String engineVendor,
                                                  int engineMajorVersion, int engineMinorVersion,
                                                  int maxTextureSize,
                                                  int maxVertexUniform, int maxFragmentUniform);

    public static native void nativeSetGfxInfo(String engineVersion, String engineVendor, String engineRenderer);

    public static native void nativeLogger(int level, String log);

    public static native void setOpenId(String openId);

    public static native void setNativeNetworkType(int tp);

    /**
     * All identifiers and both timestamps are passed in one call, so the caller must have them all
     * before starting the session.
     */
    public static native void initNativeSession(String session, int scene, String gameId, int platId,
                                                int appId, int pid, int partition, String channelId,
                                                String openId, String versionCode, long loginTime,
                                                long gameStartTime);

    public static native int checkEmulator(String a, String b);

    public static native int getNativeFrames();

    public static native void startNativeMonitoring();

    /**
     * Twenty-five positional arguments; a reordered String or int would be accepted by the
     * compiler if the types still line up.
     */
    public static native void initNativeDeviceInfo(
            String model, String brand, String manufacture, String devName, String productName,
            String board, String hardware, String osVersion, int osLevel,
            int cpuNum, int cpuKhz, int mem, int internalStorage, String imei, String imsi, String androidId,
            int screenDpi, int screenWidth, int screenHeight, int densit,
            String a, String b, String c, String d, String e);

    public static native void initNativeCCStrategy(APMCCStrategy strategy);

    public static native void initNativeCCService();

    /**
     * Typed lookups by string key, each taking a default of the same type as its result.
     */
    public static native boolean getBoolByCCService(String key, boolean defValue);

    public static native double getDoubleByCCService(String key, double defValue);

    public static native int getIntByCCService(String key, int defValue);

    public static native long getLongByCCService(String key, long defValue);

    public static native String getStringByCCService(String key, String defValue);


    /**
     * Declared as a begin/end pair; nothing in Java checks that each beginScene gets a matching
     * endScene.
     */
    public static native void beginScene();

    public static native void endScene();

    /**
     * Paired with endExclude; the misspelled name must stay as is because JNI binds native
     * functions by method name.
     */
    public static native void beignExclude();

    public static native void endExclude();

    /**
     * The add variants share a long id and differ in their second and third arguments: int config
     * with long value, int config with String value, or String key with String value.
     */
    public static native void addIL(long id, int configId, long value);

    public static native void addIS(long id, int configId, String value);

    public static native void addSS(long id, String key, String value);

    public static native void postBatteryInfo(int status, int health, int plugged, int level, int scale, int temperature,
                                              int vol, int curr);

    public static native void postNetTraffic(long mobileRx, long mobileTx, long wifiRx, long wifiTx);

    public static native void postPssValue(int det, int tot);

    public static native void postEvent(int a, String b);

    public static native void postTrackState(float a, float b, float c, float d, float e, float f);

    public static native void postNTL(int level);

    public static native void postValueS(String cate, String name, String value);

    /**
     * Same category and name pair, carrying one to three ints or floats.
     */
    public static native void postValue1I(String cate, String name, int v);

    public static native void postValue2I(String cate, String name, int v1, int v2);

    public static native void postValue3I(String cate, String name, int v1, int v2, int v3);

    public static native void postValue1F(String cate, String name, float v);

    public static native void postValue2F(String cate, String name, float v1, float v2);

    public static native void postValue3F(String cate, String name, float v1, float v2, float v3);

    public static native void postFunctionStatus(String a, String b, int c, int d, String e, int f);

    public static native void postFbStatus(int fps, String fbFlag);

    public static native void GPMOnSetQuality(String str);

    public static native void GPMOnFpsNotify(String inflos);

    public static native void GPMOnMarkLevelLoad(String sceneName);

    public static native void GPMOnLog(String param);

    public static native void levelControl(int isRemote, int level, int maxLevel, String stateStr);

    public static native void enableDebugMode();

    public static native void enableVerboseMode();

    public static native void setLocale(String lang, int country);

    public static native void setRevisedVersion(String v);

    public static native void setDeviceClass(int i);

    public static native void setQuality(int i);

    public static native void setTargetFramerate(int i);

    /**
     * Returns a long handle that report and destroyReportEvent take; nothing on the Java side
     * tracks or releases it.
     */
    public static native long createReportEvent(String event);

    public static native void destroyReportEvent(long handler);

    /**
     * Begin/end pair that takes a String on open and nothing on close.
     */
    public static native void beginTupleWrap(String a);

    public static native void endTupleWrap();

    public static native void report(long handler);

    public static native void postFrame(float dt);

    /**
     * Thirteen positional arguments forwarded in one native call.
     */
    public static native void packetAndSendByTDM(String key, int layer, int level, int infoType, String intInfo,
                                                 int microEventKey, long num, int ver, int date, String str1,
                                                 String str2, String str3, String str4);
}
