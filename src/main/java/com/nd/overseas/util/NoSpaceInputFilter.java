/*
 * An input filter that returns each edited range without its whitespace, so the field never holds
 * spaces, tabs or line breaks.
 */
package com.nd.overseas.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops whitespace typed or pasted into a field.
 */
public class NoSpaceInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isWhitespace(c)) {
                changed = true;
            } else {
                sb.append(c);
            }
        }
        // Null keeps the typed text unchanged, along with its spans; typing or pasting "a b"
        // yields "ab".
        return changed ? sb.toString() : null;
    }
}
