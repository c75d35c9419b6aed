/*
 * Checks registration input and builds the request path for it. email() validates an address
 * against a fixed set of ASCII rules and returns its normalized form. error() checks all fields
 * and returns the first message to show, or null when all pass. target() builds the URL-encoded
 * query path from the three values.
 */
package com.Tq.CQ2ClientAndroid;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/** Validation and request path construction for account registration. */
public final class AshveilRegistration {
    private AshveilRegistration() {
    }

    public static String email(String value) {
        // The length cap applies before trimming, so oversized input is rejected without further
        // work.
        if (value == null || value.length() > 512) {
            return null;
        }
        value = value.trim();
        int separator = value.indexOf('@');
        // After trimming, the address must be at most 254 characters with exactly one '@'. The
        // index of the '@' equals the length of the local part, so the local part must be 1 to 64
        // characters.
        if (value.length() > 254 || separator < 1 || separator > 64
                || separator != value.lastIndexOf('@')) {
            return null;
        }
        String local = value.substring(0, separator);
        String domain = value.substring(separator + 1);
        if (local.startsWith(".") || local.endsWith(".") || local.contains("..")) {
            return null;
        }
        for (int i = 0; i < local.length(); i++) {
            // The local part may contain only ASCII letters, digits and the listed symbols; quoted
            // forms are not accepted.
            if (!alphanumeric(local.charAt(i)) && ".!#$%&'*+/=?^_`{|}~-".indexOf(local.charAt(i)) < 0) {
                return null;
            }
        }
        // The -1 limit keeps empty labels, so a double or trailing dot in the domain fails the
        // length check below.
        String[] labels = domain.split("\\.", -1);
        if (labels.length < 2) {
            return null;
        }
        for (String label : labels) {
            if (label.length() < 1 || label.length() > 63 || label.startsWith("-")
                    || label.endsWith("-")) {
                return null;
            }
            for (int i = 0; i < label.length(); i++) {
                if (!alphanumeric(label.charAt(i)) && label.charAt(i) != '-') {
                    return null;
                }
            }
        }
        // Keeps the case of the local part and lowercases only the domain. Input with surrounding
        // spaces and an upper-case domain comes back trimmed, with the domain in lower case.
        return local + "@" + domain.toLowerCase(Locale.ROOT);
    }

    /**
     * All four arguments must be non-null. The email is only checked here; its normalized form
     * comes from email().
     */
    public static String error(String username, String email, String password, String confirm) {
        if (username.length() < 3 || username.length() > 24) {
            return "Use a username of 3 to 24 letters, digits or _.@-";
        }
        for (int i = 0; i < username.length(); i++) {
            char current = username.charAt(i);
            if (!alphanumeric(current) && "_.@-".indexOf(current) < 0) {
                return "Use a username of 3 to 24 letters, digits or _.@-";
            }
        }
        if (email(email) == null) {
            return "Enter a valid email address.";
        }
        // The password has no length or content rule beyond being non-empty.
        if (password.isEmpty()) return "Enter a password.";
        if (confirm.isEmpty()) return "Confirm your password.";
        if (!password.equals(confirm)) return "The passwords do not match.";
        return null;
    }

    /**
     * The argument order is username, password, email, which differs from error(). Each value is
     * form-encoded, so spaces become '+' and an '&' or '=' in a value cannot break the query.
     */
    public static String target(String username, String password, String email) {
        try {
            return "/register-email?a=" + URLEncoder.encode(username, "UTF-8")
                    + "&p=" + URLEncoder.encode(password, "UTF-8")
                    + "&e=" + URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this line is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * ASCII only, so letters from other scripts are rejected.
     */
    private static boolean alphanumeric(char character) {
        return (character >= 'a' && character <= 'z') || (character >= 'A' && character <= 'Z')
                || (character >= '0' && character <= '9');
    }
}
