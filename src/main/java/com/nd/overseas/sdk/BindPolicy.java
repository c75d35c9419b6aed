package com.nd.overseas.sdk;

/**
 * What happens after login for an account without an e-mail: nothing, a closable alert to bind
 * one, or an alert that cannot be closed.
 */
public enum BindPolicy {
    NONE,
    ALERT,
    FORCE
}
