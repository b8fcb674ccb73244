// Stand-in for Garena's payment SDK (com.ixtefen.pay.android): error codes shared with the sign-in SDK.
package com.ixtefen.pay.android;

public enum GGErrorCode {
    ERROR_IN_PARAMS(101, "error in params"),
    USER_CANCELLED(102, "user cancelled");

    private final int code;
    private final String message;

    GGErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public static String getErrorStringFromCode(int code) {
        for (GGErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode.message;
            }
        }
        return "unknown error " + code;
    }
}
