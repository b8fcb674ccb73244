/*
 * Sets up the GGPlatform SDK from config values once per process and offers helpers for the
 * channel's login and sharing code. initialize needs MSDKPlatform's activity to exist already, and
 * it flips the shared isInited flag only on success. Image sharing goes through IT.queryBitmap,
 * then PNG encoding on a new thread, and the bytes come back through the caller's onNotify while
 * failures come back through onResult. The other helpers resolve picked image URIs to file paths,
 * map sub-channel names to login providers and check links and installed packages.
 */
package com.tencent.gcloud.msdk.common;

import static com.tencent.gcloud.msdk.common.GarenaConst.Channel.MSDK_GARENA_CHANNEL;
import static com.tencent.gcloud.msdk.common.GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK;
import static com.tencent.gcloud.msdk.common.GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE;
import static com.tencent.gcloud.msdk.common.GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_GARENA;
import static com.tencent.gcloud.msdk.common.GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_GOOGLE;
import static com.tencent.gcloud.msdk.common.GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_GUEST;
import static com.tencent.gcloud.msdk.common.GarenaConst.Config.MSDK_GARENA_DEBUG;
import static com.tencent.gcloud.msdk.common.GarenaConst.Config.MSDK_GARENA_LOGIN_TITLE;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.helper.Helper;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.common.GarenaConst.Config;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class GarenaUtil {
    private static String mGarenaAppId;
    private static String mGarenaAppKey;

    /**
     * Set only after a full initialize with a live activity, so a call made before MSDKPlatform is
     * ready can be repeated later.
     */
    private static boolean isInited;

    /**
     * Re-reads the config on every call and defaults to an empty string when the key is missing.
     * It also refreshes the static field that initialize's debug log prints.
     */
    public static String getGarenaAppID() {

        mGarenaAppId = IT.getConfig(Config.MSDK_GARENA_APP_SDK_ASSIGN_ID, "");
        return mGarenaAppId;
    }

    public static String getGarenaAppKey() {
        mGarenaAppKey = IT.getConfig(Config.MSDK_GARENA_APP_SDK_KEY, "");
        return mGarenaAppKey;
    }

    public static void initialize(String guestUin) {
        if (!isInited) {
            if (null != MSDKPlatform.getActivity()) {
                // Reports the plugin's version and the GGPlatform SDK version together with the
                // guest uin before the SDK is set up.
                IT.reportPlugin("5.11.000.2960", MSDK_GARENA_CHANNEL, GGPlatform.GGGetSDKVersion(), guestUin, null);
                GGPlatform.initialize(MSDKPlatform.getActivity());
                if (IT.isEmpty(getGarenaAppID())) {
                    MSDKLog.e("config GARENA_APP_SDK_ASSIGN_ID is empty !");
                } else {
                    GGPlatform.setAppId(getGarenaAppID());
                }
                String garenaLoginTitle = IT.getConfig(MSDK_GARENA_LOGIN_TITLE, "");
                if (!IT.isEmpty(garenaLoginTitle)) {
                    GGPlatform.setGarenaLoginTitle(garenaLoginTitle);
                }
                boolean isDebug = IT.getDebugConfig(MSDK_GARENA_DEBUG, false);
                // A true debug config selects the TEST environment; a false or missing one selects
                // PRODUCTION.
                GGPlatform.GGSetEnvironment(isDebug ? SDKConstants.GGEnvironment.TEST : SDKConstants.GGEnvironment.PRODUCTION);
                // A missing key is only logged. This getter call also fills mGarenaAppKey, which
                // the log line below reads, so it has to run before that line.
                if (IT.isEmpty(getGarenaAppKey())) {
                    MSDKLog.e("config GARENA_APP_SDK_KEY is empty !");
                }
                MSDKLog.d("Garena app id " + mGarenaAppId + "isDebug : " + isDebug + ", app key : " + mGarenaAppKey + ", login title : " + garenaLoginTitle);
                isInited = true;
            } else {
                MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
            }
        }

    }

    /**
     * Matching is exact and case-sensitive: "Google" gives GOOGLE, while "google", "Line" or
     * "BeeTalk" all fall through to REFRESH_TOKEN.
     */
    public static GGLoginSession.SessionProvider getLoginPlatformByChannel(String channel) {
        switch (channel) {
            case MSDK_GARENA_SUB_CHANNEL_GARENA:
                return GGLoginSession.SessionProvider.GARENA;
            case MSDK_GARENA_SUB_CHANNEL_FACEBOOK:
                return GGLoginSession.SessionProvider.FACEBOOK;
            case MSDK_GARENA_SUB_CHANNEL_GOOGLE:
                return GGLoginSession.SessionProvider.GOOGLE;
            case MSDK_GARENA_SUB_CHANNEL_GUEST:
                return GGLoginSession.SessionProvider.GUEST;
            default:
                return GGLoginSession.SessionProvider.REFRESH_TOKEN;
        }
    }

    /**
     * Success arrives only through callback.onNotify, with PNG bytes, and may come on a background
     * thread. Each failure arrives through callback.onResult with methodNameID set to methodID: an
     * empty path gives codes 11/11, and a path missing from the queried map or mapped to null
     * gives 3/-1.
     */
    public static void queryAndCompressBitmap(final String imagePath, final int methodID, final String seqID, final MSDKInnerCallback<byte[]> callback) {
        if (IT.isEmpty(imagePath)) {
            MSDKLog.e("[ " + seqID + " ] imagePath is empty");
            callback.onResult(new MSDKRet(methodID, 11, 11, "imagePath is empty"));
            return;
        }

        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> notification) {
                // The result map is keyed by path, so the bitmap has to be looked up under the
                // same imagePath that was queried.
                if (notification != null && notification.containsKey(imagePath) && notification.get(imagePath) != null) {
                    GarenaUtil.compressBitmap(notification.get(imagePath), new MSDKInnerCallback<byte[]>() {
                        @Override
                        public void onNotify(byte[] notification) {
                            callback.onNotify(notification);
                        }

                        @Override
                        public void onResult(MSDKRet ret) {
                            MSDKLog.e("[ " + seqID + " ] bitmap compress onResult, imagePath: " + imagePath + " ,message: " + ret.thirdMsg);
                            // compressBitmap builds its MSDKRet without a method ID, so the
                            // caller's ID is put on it here before it is passed on.
                            ret.methodNameID = methodID;
                            callback.onResult(ret);
                        }
                    });
                } else {
                    MSDKLog.e("[ " + seqID + " ] query bitmap onNotify: can't find imagePath: " + imagePath);
                    callback.onResult(new MSDKRet(methodID, 3, -1, "query bitmap onNotify: can't find imagePath: " + imagePath));
                }
            }

            @Override
            public void onResult(MSDKRet ret) {
                MSDKLog.e("[ " + seqID + " ] query bitmap onResult, imagePath: " + imagePath + " ,message: " + ret.thirdMsg);
                ret.methodNameID = methodID;
                callback.onResult(ret);
            }
        }, imagePath);
    }

    /**
     * Encodes on a new thread and delivers the bytes through onNotify from that thread. The catch
     * covers only creating and starting the thread; anything thrown inside run() happens on the
     * other thread.
     */
    private static void compressBitmap(@NotNull final Bitmap bitmap, final MSDKInnerCallback<byte[]> callback) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value for this format.
                    int quality = 100;
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                    byte[] byteArray = outputStream.toByteArray();
                    callback.onNotify(byteArray);
                }
            });
            thread.start();
        } catch (Exception error) {
            MSDKLog.e("unknown error " + error.getMessage());
            callback.onResult(new MSDKRet(3, -1, error.getMessage()));
        }

    }

    public static boolean checkFBMessengerInstalled() {
        return Helper.isPackageInstalled(MSDK_GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE, MSDKPlatform.getActivity());
    }

    /**
     * Returns null for any URI it can't resolve, and a document URI is handled only on KitKat or
     * later. A media document id such as "image:42" gives the selection "_id=42" against external
     * images. A downloads document id is parsed as a long and appended to the public downloads
     * content URI. A plain content URI is queried as is, and a file URI gives its path directly.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String handleImageOnKitKat(Uri uri) {
        String imagePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(MSDKPlatform.getActivity(), uri)) {
            // 如果是document类型的Uri，则通过document id 来处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];// 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通的方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片对应的路径
            imagePath = uri.getPath();
        }

        return imagePath;
    }

    /**
     * Reads the DATA column of the first row only. It returns null when the query gives no cursor
     * or no rows, and it closes the cursor in both of those other cases.
     */
    private static String getImagePath(Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = MSDKPlatform.getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Passes a non-empty string that starts with "http"; this covers "https" as well.
     */
    public static boolean isLinkFormCorrect(String link){
        return !IT.isEmpty(link) && (link.startsWith("https")||link.startsWith("http"));
    }
}
