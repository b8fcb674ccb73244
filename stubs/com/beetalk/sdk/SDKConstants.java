// Stand-in for Garena's sign-in SDK (com.beetalk.sdk): environments and activity request codes.
package com.beetalk.sdk;

public class SDKConstants {
    public static final int DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE = 4001;
    public static final int DEFAULT_ACTIVITY_GOOGLE_REQUEST_CODE = 4002;
    public static final int DEFAULT_ACTIVITY_WECHAT_REQUEST_CODE = 4003;
    public static final int OBTAIN_BIND_SESSION_REQUEST_CODE = 4004;

    public enum GGEnvironment {
        TEST,
        PRODUCTION
    }
}
