package com.nd.overseas.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Account name and password rules of the register screen, and the URL-safe encoding of user
 * names in analytics events.
 */
public class TextCodec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** 6 to 70 characters: letters, digits, '_', '.', '-', '@'. */
    public static boolean isValidAccount(String account) {
        return account != null && account.matches("[A-Za-z0-9_.@-]{6,70}");
    }

    /** 6 to 20 printable characters without spaces. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7e]{6,20}");
    }
}
