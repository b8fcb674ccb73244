// Stand-in for Garena's sign-in SDK (com.beetalk.sdk): signs sessions in locally, without Garena's servers or apps.
package com.beetalk.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GGPlatform {
    private static final String TAG = "GGPlatform";

    private static final Map<GGLoginSession.SessionProvider, String> openIds = new HashMap<>();
    private static GGLoginSession loginSession;
    private static GGLoginSession bindSession;
    private static Integer nextErrorCode;
    private static Exception nextError;
    private static boolean nextWithoutSession;

    public static String GGGetSDKVersion() {
        // Returns a fixed string in this stub, unlike the SDK, which reports its own version.
        return "stand-in-1.0";
    }

    public static void initialize(Activity activity) {
        Log.d(TAG, "initialize");
    }

    public static void initialize(GGLoginSession session) {
        loginSession = session;
    }

    public static void initializeForBind(GGLoginSession session) {
        bindSession = session;
    }

    public static void setAppId(String appId) {
        // setAppId, setGarenaLoginTitle, GGSetEnvironment and initialize(Activity) only write a
        // log line in this stub, whereas the SDK applies these settings to later sign-ins.
        Log.d(TAG, "setAppId " + appId);
    }

    public static void setGarenaLoginTitle(String title) {
        Log.d(TAG, "setGarenaLoginTitle " + title);
    }

    public static void GGSetEnvironment(SDKConstants.GGEnvironment environment) {
        Log.d(TAG, "GGSetEnvironment " + environment);
    }

    public static boolean getLastLoginSession(Activity activity) {
        GGLoginSession session = GGLoginSession.getCurrentSession();
        return session != null && session.getSessionStatus() == SessionStatus.TOKEN_AVAILABLE;
    }

    // Signs in the session given to initialize(GGLoginSession) since the last login, else the cached one.
    public static void login(Activity activity, GGLoginSession.SessionCallback callback) {
        GGLoginSession session = loginSession != null ? loginSession : GGLoginSession.getCurrentSession();
        loginSession = null;
        signIn(session, callback);
    }

    public static void GGGetSessionForBind(Activity activity, GGLoginSession.SessionCallback callback) {
        GGLoginSession session = bindSession;
        bindSession = null;
        signIn(session, callback);
    }

    // Test hook: the next sign-in ends CLOSED with this error code instead of signing in.
    public static void failNextLogin(int errorCode) {
        failNextLogin(errorCode, null);
    }

    // Test hook: as above, and the callback also receives this exception.
    public static void failNextLogin(int errorCode, Exception error) {
        nextErrorCode = errorCode;
        nextError = error;
    }

    // Test hook: the next sign-in loses its session; the callback receives a null session.
    public static void failNextLoginWithoutSession() {
        nextWithoutSession = true;
    }

    // Test hook: forgets cached session, open ids and pending failures.
    public static void reset() {
        GGLoginSession.setCurrentSession(null);
        openIds.clear();
        loginSession = null;
        bindSession = null;
        nextErrorCode = null;
        nextError = null;
        nextWithoutSession = false;
    }

    private static void signIn(GGLoginSession session, GGLoginSession.SessionCallback callback) {
        Integer errorCode = nextErrorCode;
        Exception error = nextError;
        boolean withoutSession = nextWithoutSession;
        nextErrorCode = null;
        nextError = null;
        nextWithoutSession = false;

        if (session == null) {
            Log.e(TAG, "no session to sign in");
            callback.onSessionProcessed(null, new IllegalStateException("no session to sign in"));
            return;
        }
        session.setOpening();
        callback.onSessionProcessed(session, null);
        if (withoutSession) {
            session.close(0);
            callback.onSessionProcessed(null, new IllegalStateException("session lost"));
        } else if (errorCode != null) {
            session.close(errorCode);
            callback.onSessionProcessed(session, error);
        } else {
            String openId = openIds.get(session.getProvider());
            if (openId == null) {
                openId = UUID.randomUUID().toString().replace("-", "");
                openIds.put(session.getProvider(), openId);
            }
            session.open(openId, UUID.randomUUID().toString());
            GGLoginSession.setCurrentSession(session);
            callback.onSessionProcessed(session, null);
        }
    }
}
