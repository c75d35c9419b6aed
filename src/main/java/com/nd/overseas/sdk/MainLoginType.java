package com.nd.overseas.sdk;

/**
 * The first login screen: the union config's "mainLoginType" is an index into these constants
 * (0 = account login, the default).
 */
public enum MainLoginType {
    ACCOUNT,
    THIRD_LOGIN,
    REGISTER
}
