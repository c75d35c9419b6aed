/*
 * Drives the engine's dialog entry points and checks both what the user sees and the text the
 * engine gets back through RelayNative. openEditBox invokes the private showEditTextDialog the way
 * the engine would, waits with GameHost.idle, and then looks up the EditText inside
 * Cocos2dxHandler.s_pDialog. Later steps rely on the dialog being closed or cleared after Done or
 * closeKeyboard.
 */
package com.Tq.C3Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.Cocos2dxHandler;
import com.Tq.CQ2ClientAndroid.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The engine's dialog, edit box (text back to the engine) and keyboard. */
@RunWith(RobolectricTestRunner.class)
public class EngineDialogTest {
    private CQ2ClientActivity activity;

    @Before
    public void launch() throws Exception {
        activity = GameHost.launchGame().get();
    }

    /** The engine calls the private static entries through JNI. */
    private static EditText openEditBox(String title, String text, int inputMode, int inputFlag, int returnType, int maxLength)
            throws InterruptedException {
        // Arguments in order are title, initial text, input mode, input flag, return type and max
        // length.
        ReflectionHelpers.callStaticMethod(Cocos2dxHelper.class, "showEditTextDialog",
                ClassParameter.from(String.class, title), ClassParameter.from(String.class, text),
                ClassParameter.from(int.class, inputMode), ClassParameter.from(int.class, inputFlag),
                ClassParameter.from(int.class, returnType), ClassParameter.from(int.class, maxLength));
        GameHost.idle(20);
        // s_pDialog holds the open edit box dialog; the EditText is found by searching its
        // window's view tree.
        return GameHost.find(Cocos2dxHandler.s_pDialog.getWindow().getDecorView(), EditText.class);
    }

    @Test
    public void dialogEditBoxAndKeyboardServeTheEngine() throws Exception {
        ReflectionHelpers.callStaticMethod(Cocos2dxHelper.class, "showDialog",
                ClassParameter.from(String.class, "Server"), ClassParameter.from(String.class, "Maintenance"));
        GameHost.idle(20);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server", shadowOf(alert).getTitle().toString());
        assertEquals("Maintenance", shadowOf(alert).getMessage().toString());

        // Opened with mode 6 and flag 0, the box expects the password variation of text input; a
        // max length of 8 caps what can be typed.
        EditText edit = openEditBox("Name", "abc", 6, 0, 1, 8);
        Cocos2dxEditBoxDialog box = Cocos2dxHandler.s_pDialog;
        assertEquals("abc", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        edit.setText("Knight-of-ember");
        // A max length of 8 cuts the 15-character Knight-of-ember to its first 8 characters,
        // Knight-o.
        assertEquals("Knight-o", edit.getText().toString());
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done hands the text to the engine. It is polled because delivery is not immediate, and
        // the dialog must be closed once it arrives.
        GameHost.await(() -> "Knight-o".equals(RelayNative.nativeGetContentText()));
        assertFalse(box.isShowing());

        // This second box is opened only so that closeKeyboard can close it, and that must also
        // clear s_pDialog.
        openEditBox("Chat", "hi", 0, 1, 0, 0);
        Cocos2dxHelper.closeKeyboard();
        GameHost.idle(20);
        assertNull(Cocos2dxHandler.s_pDialog);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both keyboard calls need an idle before the soft input state changes.
        Cocos2dxHelper.openIMEKeyboard();
        GameHost.idle(20);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        Cocos2dxHelper.closeIMEKeyboard();
        GameHost.idle(20);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void emptyInputReturnsEmptyText() throws Exception {
        // Seeding stale content first proves that an empty box really sends an empty string
        // instead of leaving the last text in place.
        RelayNative.nativeInsertText("stale");
        EditText edit = openEditBox("Name", "", 0, 1, 1, 0);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        GameHost.await(() -> "".equals(RelayNative.nativeGetContentText()));
        GameHost.idle(20);
        // s_pDialog is cleared after Done even when the text is empty.
        assertNull(Cocos2dxHandler.s_pDialog);
    }
}
