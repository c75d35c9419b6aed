package com.nd.overseas.util;

import android.content.Context;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Input field helpers of the SDK's forms.
 */
public class InputHelper {

    /** Focuses a field (with the keyboard) or takes the focus away (hiding it). */
    public static void focusEditText(EditText editText, boolean focus) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            editText.clearFocus();
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /** Marks a field's content as valid (normal look) or invalid (error look). */
    public static void setInputValid(EditText editText, boolean valid) {
        editText.setActivated(!valid);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
