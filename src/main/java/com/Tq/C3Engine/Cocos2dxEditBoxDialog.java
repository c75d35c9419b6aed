/*
 * Shows a modal dialog with a title and one edit field, built in onCreate from the values given to
 * the constructor. inputType maps the engine's input mode and input flag to an Android input type,
 * and imeOptions maps the return type to the keyboard's action button. A TextWatcher reports each
 * change through Cocos2dxHelper.setEditTextDialogResult with true. The editor action sends the
 * final text with false and dismisses the dialog.
 */
package com.Tq.C3Engine;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The engine's text input box: a title and one edit field set up from the engine's input mode,
 * input flag, return type and maximum length. Each change goes to the engine as a live edit;
 * the return key hands the final text back through
 * Cocos2dxHelper.setEditTextDialogResult.
 */
public class Cocos2dxEditBoxDialog extends Dialog {

	// input modes
	private static final int kEditBoxInputModeAny = 0;
	/**
	 * Engine codes read by inputType; mode Any (0) and any unknown code give multi-line text.
	 */
	private static final int kEditBoxInputModeEmailAddr = 1;
	private static final int kEditBoxInputModeNumeric = 2;
	private static final int kEditBoxInputModePhoneNumber = 3;
	private static final int kEditBoxInputModeUrl = 4;
	private static final int kEditBoxInputModeDecimal = 5;
	private static final int kEditBoxInputModeSingleLine = 6;

	// input flags
	private static final int kEditBoxInputFlagPassword = 0;
	/**
	 * Flag codes; Password (0) replaces the whole input type, while the others add a flag to the
	 * type set by the mode.
	 */
	private static final int kEditBoxInputFlagSensitive = 1;
	private static final int kEditBoxInputFlagInitialCapsWord = 2;
	private static final int kEditBoxInputFlagInitialCapsSentence = 3;
	private static final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

	// return types
	private static final int kKeyboardReturnTypeDone = 1;
	private static final int kKeyboardReturnTypeSend = 2;
	private static final int kKeyboardReturnTypeSearch = 3;
	private static final int kKeyboardReturnTypeGo = 4;

	private final String mTitle;
	private final String mMessage;
	private final int mInputMode;
	private final int mInputFlag;
	private final int mReturnType;
	private final int mMaxLength;
	private EditText mInputEditText;

	public Cocos2dxEditBoxDialog(Activity activity, String pTitle, String pMessage, int pInputMode,
			int pInputFlag, int pReturnType, int pMaxLength) {
		super(activity);
		mTitle = pTitle;
		mMessage = pMessage;
		mInputMode = pInputMode;
		mInputFlag = pInputFlag;
		mReturnType = pReturnType;
		mMaxLength = pMaxLength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A half-transparent black window background (alpha 128 of 255) dims the game behind the
		// box.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(128, 0, 0, 0)));

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 16, 24, 16);

		TextView titleView = new TextView(getContext());
		titleView.setTextColor(Color.WHITE);
		titleView.setText(mTitle == null ? "" : mTitle);
		layout.addView(titleView);

		mInputEditText = new EditText(getContext());
		mInputEditText.setTextColor(Color.BLACK);
		mInputEditText.setBackgroundColor(Color.WHITE);
		mInputEditText.setText(mMessage == null ? "" : mMessage);
		mInputEditText.setInputType(inputType());
		mInputEditText.setImeOptions(imeOptions());
		// A length of 0 or less sets no filter, so the text has no limit.
		if (mMaxLength > 0) {
			mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
		}
		// The caret is placed after the starting text so that typing appends to it.
		mInputEditText.setSelection(mInputEditText.getText().length());
		layout.addView(mInputEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		// Asks for the keyboard to be shown as soon as the dialog window gets focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mInputEditText.requestFocus();

		// The watcher is added after setText, so the starting message is not reported as an edit.
		mInputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Sent on each change, with true marking the text as a live edit rather than the
				// final answer.
				Cocos2dxHelper.setEditTextDialogResult(s.toString(), true);
			}
		});
		mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any keyboard action button, or IME_NULL arriving with an Enter key-down,
				// finishes the dialog. The matching key-up returns false, so the result is sent
				// only once.
				if (actionId != EditorInfo.IME_NULL || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
					sendResult();
					dismiss();
					return true;
				}
				return false;
			}
		});
	}

	private void sendResult() {
		Cocos2dxHelper.setEditTextDialogResult(mInputEditText.getText().toString(), false);
	}

	/**
	 * The mode picks the class and variation, and the flag then adjusts it. For example, Email
	 * with CapsWord gives TEXT, EMAIL_ADDRESS and CAP_WORDS. Decimal with Password becomes NUMBER
	 * with NUMBER_VARIATION_PASSWORD, which drops the signed and decimal flags.
	 */
	private int inputType() {
		int type;
		switch (mInputMode) {
			case kEditBoxInputModeEmailAddr:
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case kEditBoxInputModeNumeric:
				type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case kEditBoxInputModePhoneNumber:
				type = InputType.TYPE_CLASS_PHONE;
				break;
			case kEditBoxInputModeUrl:
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case kEditBoxInputModeDecimal:
				type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case kEditBoxInputModeSingleLine:
				type = InputType.TYPE_CLASS_TEXT;
				break;
			case kEditBoxInputModeAny:
			default:
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				break;
		}
		switch (mInputFlag) {
			case kEditBoxInputFlagPassword:
				if ((type & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER) {
					type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				} else {
					type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				break;
			case kEditBoxInputFlagSensitive:
				type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				break;
			case kEditBoxInputFlagInitialCapsWord:
				type |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
				break;
			case kEditBoxInputFlagInitialCapsSentence:
				type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
				break;
			case kEditBoxInputFlagInitialCapsAllCharacters:
				type |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
				break;
			default:
				break;
		}
		return type;
	}

	private int imeOptions() {
		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its own full-screen editor, which
		// would hide the dialog. The return type then only picks the action button.
		int options = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		switch (mReturnType) {
			case kKeyboardReturnTypeDone:
				return options | EditorInfo.IME_ACTION_DONE;
			case kKeyboardReturnTypeSend:
				return options | EditorInfo.IME_ACTION_SEND;
			case kKeyboardReturnTypeSearch:
				return options | EditorInfo.IME_ACTION_SEARCH;
			case kKeyboardReturnTypeGo:
				return options | EditorInfo.IME_ACTION_GO;
			default:
				return options | EditorInfo.IME_ACTION_DONE;
		}
	}
}
