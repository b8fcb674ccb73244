// Stand-in for Garena's sign-in SDK (com.beetalk.sdk): how a session may authenticate.
package com.beetalk.sdk;

public enum AuthMode {
    LEGACY_ENABLED
}
