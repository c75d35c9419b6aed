/*
 * Handles UI Messages on the thread whose Looper the handler was created on. Each msg.what code
 * selects one of these jobs: showing an alert, opening or closing a single edit-box dialog, or
 * calling CQ2ClientActivity or native for render init, load-bar refresh, copy failure and
 * demand-pack completion. The Activity is held weakly. The static s_pDialog tracks the one open
 * edit box and is shared by the show path, the close path and the dismiss listener.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.Tq.C3Engine.Cocos2dxEditBoxDialog;
import com.Tq.C3Engine.RelayNative;

import java.lang.ref.WeakReference;

public class Cocos2dxHandler extends Handler {

    /**
     * These are the msg.what values; any other value falls through the switch with no effect.
     */
    public static final int HANDLER_SHOW_DIALOG        = 1;
    public static final int HANDLER_SHOW_EDITBOX_DIALOG    = 2;
    public static final int HANDLER_INITRENDER    = 3;
    public static final int HANDLER_COPY_FAIL    = 4;
    public static final int HANDLER_REFRESH_LOAD_BAR    = 23;
    public static final int HANDLER_DEMAND_PACK_UNZIP_OVER = 25;
    public static final int HANDLER_CLOSE_EDITBOX_DIALOG    = 26;

    /**
     * Holds the edit-box dialog currently tracked. While it is non-null, new show requests are
     * ignored, until dismissal or closeEditBoxDialog clears it.
     */
    public static Cocos2dxEditBoxDialog s_pDialog;

    /**
     * Held weakly so a queued message does not keep a finished Activity alive; get() can return
     * null once the Activity is collected.
     */
    private WeakReference<Activity> mActivity;

    public Cocos2dxHandler(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_SHOW_DIALOG:
            {
                showDialog(msg);
                break;
            }
            case HANDLER_SHOW_EDITBOX_DIALOG:
            {
                showEditBoxDialog(msg);
                break;
            }
            case HANDLER_CLOSE_EDITBOX_DIALOG:
            {
                closeEditBoxDialog();
                break;
            }
            case HANDLER_INITRENDER:
            {
                CQ2ClientActivity.Instance().InitRender();
                break;
            }
            case HANDLER_REFRESH_LOAD_BAR: {
                CQ2ClientActivity.Instance().updateLoadView();
                break;
            }
            case HANDLER_COPY_FAIL:
            {
                CQ2ClientActivity.Instance().showDialog("Copy", "Copy fail!");
                BaseCode.logToHttp("----+++ Copy fail! +----");
                break;
            }
            // msg.obj has to be the pack name String. Native receives it with the fixed values
            // 100L, 100L and 10.
            case HANDLER_DEMAND_PACK_UNZIP_OVER: {
                String packName = (String)msg.obj;
                RelayNative.nativeSetDemandPack(packName, 100L, 100L, 10);
                break;
            }
        }
    }

    /**
     * msg.obj has to be a DialogMessage. The OK listener is empty, so a click only dismisses the
     * alert. The alert is built in every case but shown only when the Activity is not finishing.
     */
    private void showDialog(Message msg) {

        Activity activity = mActivity.get();

        DialogMessage msgObj = (DialogMessage)msg.obj;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(msgObj.titile).setMessage(msgObj.message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();

        if (!activity.isFinishing())
            alert.show();
    }

    /**
     * msg.obj has to be an EditBoxMessage, and its six values go straight to the dialog
     * constructor.
     */
    private void showEditBoxDialog(Message msg) {

        if (s_pDialog != null)
            return;

        BaseCode.LogMsg("+++showEditBoxDialog+++");

        Activity activity = mActivity.get();

        EditBoxMessage msgObj = (EditBoxMessage)msg.obj;

        Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(activity, msgObj.title, msgObj.content, msgObj.inputMode, msgObj.inputFlag, msgObj.returnType, msgObj.maxLength);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
        // The dialog is tracked even when it was not shown because the Activity was finishing or
        // destroyed; in that case only closeEditBoxDialog clears it.
        s_pDialog = dialog;
        // Any dismissal clears s_pDialog, so the next show request is accepted.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseCode.LogMsg("=====setOnDismissListener===");
                s_pDialog = null;
            }
        });
    }

    /**
     * Dismisses the dialog only if it is showing and swallows any exception from that. The finally
     * block always clears s_pDialog, so a failed dismiss cannot block later edit boxes.
     */
    private void closeEditBoxDialog()
    {
        try {
            if (s_pDialog != null && s_pDialog.isShowing()) {
                s_pDialog.dismiss();
            }
        }
        catch (Exception e) {

        }
        finally {
            s_pDialog = null;
        }
    }

    /**
     * Payload for HANDLER_SHOW_DIALOG, read by showDialog.
     */
    public static class DialogMessage {
        public DialogMessage(String title, String msg) {
            this.titile = title;
            this.message = msg;
        }

        public String titile;
        public String message;
    }

    /**
     * Payload for HANDLER_SHOW_EDITBOX_DIALOG, read by showEditBoxDialog.
     */
    public static class EditBoxMessage {
        public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
            this.content = content;
            this.title = title;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }
        public String title;
        public String content;
        public int inputMode, inputFlag, returnType, maxLength;
    }
}
