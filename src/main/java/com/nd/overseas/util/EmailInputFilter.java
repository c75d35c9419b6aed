/*
 * An input filter that rebuilds each typed or pasted range from only the characters an e-mail
 * address may hold, and lets Android put that text in place of the range.
 */
package com.nd.overseas.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only characters an e-mail address can hold (letters, digits and . _ % + - @).
 */
public class EmailInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // The c < 128 test keeps out non-ASCII letters and digits, such as accented letters,
            // that Character.isLetterOrDigit would accept.
            if (c < 128 && (Character.isLetterOrDigit(c) || "._%+-@".indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                changed = true;
            }
        }
        // Null tells Android to keep the source as typed; pasting "a b@c" returns "ab@c".
        return changed ? sb.toString() : null;
    }
}
