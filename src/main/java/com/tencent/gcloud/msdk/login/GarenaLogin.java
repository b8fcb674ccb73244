/*
 * Connects the Garena login SDK (GGPlatform and GGLoginSession) to MSDK's login and auto-login
 * plugin interfaces. login and autoLogin either build a new GGLoginSession or reuse the cached
 * one, then start it through GGPlatform with a MSDKGarenaSessionCallBack that carries the request
 * params. When the SDK reports back, the callback turns failures into a MSDKLoginRet, or, once a
 * token is available, calls notifyLoginParams to pack the openid and tokens into JSON plugin data.
 * Results, including early validation failures, go out through IT.onPluginRetCallback keyed by the
 * request's seqID rather than being returned. logout clears either the third-party session or the
 * whole session, depending on whether a sub channel is given.
 */
package com.tencent.gcloud.msdk.login;

import com.beetalk.sdk.AuthMode;
import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.SessionStatus;
import com.beetalk.sdk.facebook.FBClient;
import com.ixtefen.pay.android.GGErrorCode;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.common.GarenaConst;
import com.tencent.gcloud.msdk.common.GarenaUtil;
import com.tencent.gcloud.msdk.core.login.AutoLoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class GarenaLogin implements AutoLoginInterface, LoginInterface {

    //garena 上报接口名
    private final String GARENA_LOGIN_REPORT_TYPE  = "GarenaLogin";

    /**
     * GarenaUtil is initialized once, by the first instance created after MSDKPlatform.initialize.
     */
    public GarenaLogin(String seqID) {
        MSDKLog.d("[ " + seqID + "]  Garena Login initialize start ");
        GarenaUtil.initialize(seqID);
    }

    /**
     * Returns true only for method IDs 112 and 113 and false for every other ID; seqID is used
     * only for logging.
     */
    public boolean isSetNoNeedLogoutBeforeAction(int methodID, String seqID) {
        MSDKLog.d("[ " + seqID + " ] isSetNoNeedLogoutBeforeAction for methodID : " + methodID);
        return 112 == methodID ||
                113 == methodID;
    }

    @Override
    public void login(final MSDKLoginParams params) {

        //调用登录
        MSDKLog.d("[ " + params.seqID  + " ]"
                + " loginType = " + params.methodID
                + ", subChannel = " + params.subChannel
                + ", login with permissions = " + params.permissions
                + ", extra = " + params.extraJson
        );
        // isNewSession stays false only when a cached session exists and its platform equals the
        // one GarenaUtil maps from the requested subChannel; in that case the cached session is
        // reused instead of a new one being built.
        boolean isNewSession = false;
        /**
         *   如果有缓存记录,进行下一步比较
         *   否则直接进行登录,并注册相关监听
         */
        GGLoginSession lastLoginSession = null;
        // getCurrentSession is read only when a cached session is reported for the current
        // activity, and even then it may be null.
        if(GGPlatform.getLastLoginSession(MSDKPlatform.getActivity())){
            lastLoginSession = GGLoginSession.getCurrentSession();
            // A null current session counts as a mismatch. Example: the cached session came from
            // Guest and the request asks for Facebook, so the platform values differ and a new
            // session is built.
            if(null == lastLoginSession  || lastLoginSession.getPlatform().intValue() != GarenaUtil.getLoginPlatformByChannel(params.subChannel).getValue()){
                isNewSession = true;
            }else{
                MSDKLog.d("[ "+ params.seqID  + " ] subChannel is same as last session, no need to create new session" );
            }
        }else{
            isNewSession = true;
        }

        if(isNewSession){
            GGLoginSession.Builder builder = new GGLoginSession.Builder(MSDKPlatform.getActivity())
                    .setApplicationId(GarenaUtil.getGarenaAppID())
                    .setApplicationKey(GarenaUtil.getGarenaAppKey())
                    .setAuthMode(AuthMode.LEGACY_ENABLED);

            // Maps the subChannel string by exact, case-sensitive match to a session provider.
            // Facebook, Google and WeChat also set the activity request code their SDK flow uses,
            // and Facebook first clears any existing Facebook client session.
            switch (params.subChannel){
                case "Garena":
                    builder.setSessionProvider(GGLoginSession.SessionProvider.GARENA);
                    break;
                case "Facebook":
                    FBClient.clearSession(MSDKPlatform.getActivity());
                    builder.setSessionProvider(GGLoginSession.SessionProvider.FACEBOOK);
                    builder.setRequestCode(SDKConstants.DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE);
                    break;
                case "Guest":
                    builder.setSessionProvider(GGLoginSession.SessionProvider.GUEST);
                    break;
                case "Google":
                    builder.setSessionProvider(GGLoginSession.SessionProvider.GOOGLE);
                    builder.setRequestCode(SDKConstants.DEFAULT_ACTIVITY_GOOGLE_REQUEST_CODE);
                    break;
                case "WeChat":
                    builder.setSessionProvider(GGLoginSession.SessionProvider.WECHAT);
                    builder.setRequestCode(SDKConstants.DEFAULT_ACTIVITY_WECHAT_REQUEST_CODE);
                    break;
                // Any other sub channel fails at once, before any GGPlatform call, with code 11 in
                // both the MSDK and third-party error fields.
                default:
                    MSDKLog.e("[ " + params.seqID  + " ] unknown sub channel " + params.subChannel);
                    MSDKLoginRet loginRet = new MSDKLoginRet(params.methodID,
                            11,
                            "unknown sub channel " + params.subChannel,
                            11,
                            "unknown sub channel " + params.subChannel);
                    IT.onPluginRetCallback(101, loginRet, params.seqID);
                    return;
            }

            // Method ID 113 reaches this point only when the requested provider differs from the
            // cached one. The cached session must be a Guest session, because it is passed to the
            // callback as guestSession and its openid and token end up in the plugin data.
            // lastLoginSession is null when no session was cached, and that case also fails with
            // code 10.
            if(113 == params.methodID){
                if(null == lastLoginSession || lastLoginSession.getPlatform().intValue() != GGLoginSession.SessionProvider.GUEST.getValue()){
                    MSDKLoginRet loginRet = new MSDKLoginRet(
                            params.methodID,
                            10,
                            "last garena session is not guest or lastSession is null",
                            -1,
                            "last garena session is not guest or lastSession is null");
                    IT.onPluginRetCallback(101, loginRet, params.seqID);
                    return;
                }
                MSDKLog.d("[ " + params.seqID + " ] excute GGGetSessionForBind");
                builder.setRequestCode(SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE);
                // This path uses initializeForBind and GGGetSessionForBind instead of initialize
                // and login. The callback keeps lastLoginSession so the guest credentials can be
                // reported together with the new ones.
                GGPlatform.initializeForBind(builder.build());
                GGPlatform.GGGetSessionForBind(MSDKPlatform.getActivity() ,new MSDKGarenaSessionCallBack(params, lastLoginSession));
            }else{
                // Ordinary login initializes GGPlatform with the freshly built session before
                // calling login, and the callback gets no guest session.
                GGPlatform.initialize(builder.build());
                GGPlatform.login(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(params, null));
            }
        }else{
            //当传入subchannel与上次登录的渠道相同，且使用getSessionForBind接口时返回错误
            if(113 == params.methodID){
                // The cached session already uses the requested provider, so this path has nothing
                // to bind to. The error carries MSDK code 11 and the SDK's ERROR_IN_PARAMS code.
                MSDKLog.d("[ " + params.seqID + " ] sub channel is same as last session!");
                MSDKLoginRet loginRet = new MSDKLoginRet(
                        params.methodID,
                        11,
                        "sub channel is same as last session!" + params.subChannel,
                        GGErrorCode.ERROR_IN_PARAMS.getCode().intValue(),
                        "sub channel is same as last session!" + params.subChannel);
                IT.onPluginRetCallback(101, loginRet, params.seqID);
                return;
            }
            // No initialize call is made here; login runs against the cached session found above.
            GGPlatform.login(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(params, null));
        }
    }

    @Override
    public void logout(final MSDKBaseParams params) {

        //调用登出
        MSDKLog.d("[ " + params.seqID  + " ] loginType : " + params.methodID  + ", subChannel : " + params.subChannel +", extraJson : "+params.extraJson);
        //如果subchannel为"Garena"进行登出操作时候传入的是空值，则会执行clearSession接口
        if(IT.isNonEmpty(params.subChannel)){
            // Any non-empty subChannel takes this branch, and only the third-party session is
            // cleared. Both branches report the same result, MSDKRet(117, 0) with callback type
            // 108, once clearing completes, and neither has a failure path.
            GGLoginSession.clearThirdPartySession(new GGLoginSession.ClearSessionCallback() {
                @Override
                public void onComplete() {
                    MSDKLog.d("[ " + params.seqID  + " ] Garena subChannel: " + params.subChannel + " session is clean");
                    MSDKRet logoutRet = new MSDKRet(117, 0);
                    IT.onPluginRetCallback(108, logoutRet, params.seqID);
                }
            });
        }else{
            // An empty subChannel clears the whole Garena session instead.
            GGLoginSession.clearSession(new GGLoginSession.ClearSessionCallback() {
                @Override
                public void onComplete() {
                    MSDKLog.d("[ " + params.seqID  + " ] logout success");
                    MSDKRet logoutRet = new MSDKRet(117, 0);
                    IT.onPluginRetCallback(108, logoutRet, params.seqID);
                }
            });
        }
    }

    /**
     * Unlike login, autoLogin never builds or initializes a session and never compares the cached
     * platform with subChannel. It goes ahead only when a cached session exists and subChannel is
     * non-empty; either failure reports code 10 in both fields.
     */
    @Override
    public void autoLogin(MSDKLoginParams params) {

        //调用自动登录
        MSDKLog.d("[ " + params.seqID  + " ] loginType : " + params.methodID  + ", subChannel : " + params.subChannel +", login with permissions : "+params.permissions+", extra : "+params.extraJson);
        /**
         *   如果有缓存记录,进行下一步比较
         */
        if(GGPlatform.getLastLoginSession(MSDKPlatform.getActivity())){
            if(IT.isEmpty(params.subChannel)){
                MSDKLog.e("[ " + params.seqID  + " ] subChannel is empty");
                MSDKLoginRet loginRet = new MSDKLoginRet(
                        params.methodID,
                        10,
                        10,
                        "subChannel is empty");
                IT.onPluginRetCallback(101, loginRet, params.seqID);
            }else{
                GGPlatform.login(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(params,null));
            }
        }else{
            MSDKLog.e("[ " + params.seqID  + " ] can not get last garena session");
            MSDKLoginRet loginRet = new MSDKLoginRet(
                    params.methodID,
                    10,
                    10,
                    "can not get last garena session");
            IT.onPluginRetCallback(101, loginRet, params.seqID);
        }
    }

    /**
     * 返回token
     * @param seqID 调用序号
     * @param methodID 登录类型
     * @param subChannel 子渠道号
     */
    private void notifyLoginParams(String seqID, int methodID, String subChannel, @Nullable GGLoginSession guestSession, @NotNull GGLoginSession garenaSession) {

        // channelOpenID is taken from garenaSession in every case, including the bind case where a
        // guest session is also present.
        MSDKLoginPluginInfo loginParams = new MSDKLoginPluginInfo(methodID);
        loginParams.channel = "Garena";
        loginParams.channelID = GarenaConst.Channel.MSDK_GARENA_CHANNEL_ID;
        loginParams.channelOpenID = garenaSession.getOpenId();

        try {
            JSONObject jsonData = new JSONObject();

            // Method IDs 111 and 112 send token and uid. 113 sends the sns keys, plus guest keys
            // only when guestSession is non-null. Any other ID produces an empty plugin data
            // object.
            if(111 == methodID || 112 == methodID){
                jsonData.put("token", garenaSession.getTokenValue().getAuthToken());
                jsonData.put("uid", garenaSession.getOpenId());
            }

            if(113 == methodID){
                if(null != guestSession){
                    jsonData.put("garena_guest_openid", guestSession.getOpenId());
                    jsonData.put("garena_guest_token", guestSession.getTokenValue().getAuthToken());
                }
                jsonData.put("garena_sns_openid", garenaSession.getOpenId());
                jsonData.put("garena_sns_token", garenaSession.getTokenValue().getAuthToken());
            }

            // Logs only the key names, not the token values.
            MSDKLog.d("pluginData keys : " + jsonData.names());
            loginParams.pluginData = jsonData.toString();

            JSONObject extraJson = new JSONObject();
            extraJson.put("subChannel", subChannel);
            // For method ID 111, autoLoginFlags tells whether this login matches the result MSDK
            // already holds. It is true only when the cached channelInfo JSON has a non-empty
            // token and uid that equal the new session's. Example: cached token A and uid 1
            // against a session with token A and openid 1 gives true; a refreshed token B gives
            // false. Other method IDs send no flag.
            if(111 == methodID) {

                boolean autoLoginFlags = false;
                MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
                if(loginRet != null && IT.isNonEmpty(loginRet.channelInfo)){
                    MSDKLog.d("cur loginRet.channelInfo is set, garena return uid : " + garenaSession.getOpenId());
                    try{
                        JSONObject channelInfoJson = new JSONObject(loginRet.channelInfo);
                        String cachedGarenaToken =  channelInfoJson.optString("token");
                        String cachedGarenaID = channelInfoJson.optString("uid");
                        if(IT.isNonEmpty(cachedGarenaToken) && IT.isNonEmpty(cachedGarenaID)){
                            if(cachedGarenaToken.equals(garenaSession.getTokenValue().getAuthToken()) && cachedGarenaID.equals(garenaSession.getOpenId())){
                                autoLoginFlags = true;
                            }
                        }
                    }catch (Exception ex){
                        // Malformed channelInfo is only logged and leaves autoLoginFlags false, so
                        // the login still succeeds.
                        MSDKLog.e("get channel info catch exception : "+ ex.getMessage());
                    }
                }else{
                    MSDKLog.e("loginRet is null or channelInfo is empty");
                }
                extraJson.put("autoLoginFlags", autoLoginFlags);
            }

            loginParams.extraJson = extraJson.toString();

        } catch (Exception ex) {
            // Any exception while building the JSON reports code 1000 in both fields and returns
            // before the success callback, so the caller receives exactly one result.
            MSDKLog.e("[ " + seqID  + " ] catch exception : "+ ex.getMessage());
            MSDKLoginRet loginRet = new MSDKLoginRet(
                    methodID,
                    1000,
                    1000,
                    "catch excption : " + ex.getMessage() );
            IT.onPluginRetCallback(101, loginRet, seqID);
            return;
        }

        MSDKLog.d("[ " + seqID  + " ] pluginResult = "+ loginParams.toString());
        // Success is reported with callback type 109 and a MSDKLoginPluginInfo, whereas the
        // failures above use type 101 with a MSDKLoginRet.
        IT.onPluginRetCallback(109, loginParams, seqID);
    }

    /**
     * Binds one SDK session callback to the request that started it, so results carry that
     * request's seqID, methodID and subChannel.
     */
    private class MSDKGarenaSessionCallBack implements GGLoginSession.SessionCallback {

        private MSDKLoginParams params = null;
        /**
         * Null except on the method ID 113 path, where it holds the cached Guest session.
         */
        private GGLoginSession guestSession = null;
        public MSDKGarenaSessionCallBack(MSDKLoginParams params, GGLoginSession guestSession) {
            this.params = params;
            this.guestSession = guestSession;
        }

        @Override
        public void onSessionProcessed(GGLoginSession session, Exception error) {

            // The checks run in this order, so a null session is handled before its status is
            // read. An OPENING session is only logged, even when error is set, and reports nothing
            // to MSDK.
            if (session == null) {
                MSDKLoginRet loginRet = new MSDKLoginRet(
                        params.methodID,
                        3,
                        "garena session error",
                        -1,
                        "garena session error");
                IT.onPluginRetCallback(101, loginRet, params.seqID);
            } else if (session.getSessionStatus() == SessionStatus.OPENING) {
                MSDKLog.d("[ " + params.seqID  + " ] opening new session");
            } else if (error != null) {
                // The error is reported with MSDK code 9999 and third-party code 1, using the
                // exception message.
                MSDKLog.e("[ " + params.seqID  + " ] login failed : " + error.getMessage());
                MSDKLoginRet loginRet = new MSDKLoginRet(
                        params.methodID,
                        9999,
                        "login get exception : " + error.getMessage(),
                        1,
                        error.getMessage());
                IT.onPluginRetCallback(101, loginRet, params.seqID);
            } else if (session.getSessionStatus() == SessionStatus.TOKEN_AVAILABLE) {
                MSDKLog.d("[ " + params.seqID  + " ] session token is available");
                // Reached only for a non-null session with no error and status TOKEN_AVAILABLE,
                // the sole path to the success result.
                notifyLoginParams(params.seqID,params.methodID, params.subChannel, guestSession, session);
            } else {
                //用户取消授权错误码
                if(session.getErrorCode() == GGErrorCode.USER_CANCELLED.getCode().intValue()){
                    // Cancellation maps to MSDK code 2 with the SDK's error code and its string;
                    // every other status falls to code 9999 with the same third-party details.
                    MSDKLog.e("[ " + params.seqID + " ] login canceled : " + session.getSessionStatus() + ", " + session.getErrorCode());
                    MSDKLoginRet loginRet = new MSDKLoginRet(
                            params.methodID,
                            2,
                            "garena login canceled " + session.getSessionStatus(),
                            session.getErrorCode(),
                            GGErrorCode.getErrorStringFromCode(session.getErrorCode()));
                    IT.onPluginRetCallback(101,loginRet,params.seqID);
                }else{
                    MSDKLog.e("[ " + params.seqID + " ] login failed : " + session.getSessionStatus() + ", " + session.getErrorCode());
                    MSDKLoginRet loginRet = new MSDKLoginRet(
                            params.methodID,
                            9999,
                            "garena session status error " + session.getSessionStatus(),
                            session.getErrorCode(),
                            GGErrorCode.getErrorStringFromCode(session.getErrorCode()));
                    IT.onPluginRetCallback(101, loginRet, params.seqID);
                }
            }
        }
    }
}
