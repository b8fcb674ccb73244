// Stand-in for Garena's sign-in SDK (com.beetalk.sdk): the states a login session goes through.
package com.beetalk.sdk;

public enum SessionStatus {
    OPENING,
    TOKEN_AVAILABLE,
    CLOSED
}
