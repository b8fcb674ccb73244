// Stand-in for Garena's sign-in SDK (com.beetalk.sdk): a login session and the cached current session.
package com.beetalk.sdk;

import android.app.Activity;

public class GGLoginSession {
    private static GGLoginSession currentSession;

    private final SessionProvider provider;
    private SessionStatus status = SessionStatus.CLOSED;
    private int errorCode;
    private String openId;
    private TokenValue tokenValue;

    private GGLoginSession(Builder builder) {
        provider = builder.provider;
    }

    public Integer getPlatform() {
        return provider == null ? null : provider.getValue();
    }

    public String getOpenId() {
        return openId;
    }

    public TokenValue getTokenValue() {
        return tokenValue;
    }

    public SessionStatus getSessionStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    SessionProvider getProvider() {
        return provider;
    }

    void setOpening() {
        status = SessionStatus.OPENING;
        errorCode = 0;
    }

    // Keeps an existing token, so signing the same session in again does not change it.
    void open(String openId, String newToken) {
        this.openId = openId;
        if (tokenValue == null) {
            tokenValue = new TokenValue(newToken);
        }
        status = SessionStatus.TOKEN_AVAILABLE;
        errorCode = 0;
    }

    void close(int errorCode) {
        status = SessionStatus.CLOSED;
        this.errorCode = errorCode;
    }

    public static GGLoginSession getCurrentSession() {
        return currentSession;
    }

    static void setCurrentSession(GGLoginSession session) {
        currentSession = session;
    }

    public static void clearSession(ClearSessionCallback callback) {
        if (currentSession != null) {
            currentSession.close(0);
            currentSession.tokenValue = null;
            currentSession = null;
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    public static void clearThirdPartySession(ClearSessionCallback callback) {
        clearSession(callback);
    }

    public static class TokenValue {
        private final String authToken;

        TokenValue(String authToken) {
            this.authToken = authToken;
        }

        public String getAuthToken() {
            return authToken;
        }
    }

    public enum SessionProvider {
        GARENA(1),
        GUEST(2),
        FACEBOOK(4),
        GOOGLE(5),
        WECHAT(6),
        REFRESH_TOKEN(7);

        private final int value;

        SessionProvider(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface SessionCallback {
        void onSessionProcessed(GGLoginSession session, Exception error);
    }

    public interface ClearSessionCallback {
        void onComplete();
    }

    public static class Builder {
        private SessionProvider provider;

        public Builder(Activity activity) {
        }

        /**
         * This setter, like setApplicationKey, setAuthMode and setRequestCode, drops its argument
         * in this stub and the Builder constructor ignores its activity, whereas the SDK's builder
         * uses these values to set up the session it builds.
         */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setApplicationKey(String applicationKey) {
            return this;
        }

        public Builder setAuthMode(AuthMode authMode) {
            return this;
        }

        public Builder setSessionProvider(SessionProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            return this;
        }

        public GGLoginSession build() {
            return new GGLoginSession(this);
        }
    }
}
