package com.facebook.login;

/** Stand-in for the Facebook SDK's login result (never produced: sign-in is not available). */
public class LoginResult {
}
