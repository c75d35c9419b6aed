/*
 * Keeps a process-wide stack of BaseDialog objects in a Vector, and treats the last element as the
 * dialog on top. Dialogs enter through add and leave through remove; the other methods read the
 * top, close or hide it, or sweep the stack by class or by owning Activity. instanceDialog reuses
 * a pooled dialog of the same class and Activity by moving it to the top. Otherwise it closes a
 * same-class dialog that belongs to another Activity and builds a new one by reflection, passing
 * the Activity as the first constructor argument; the showDialog variants then call show on the
 * result. The static synchronized methods and the synchronized(DialogManager.class) blocks share
 * one lock.
 */
package com.nd.overseas.mvp.manager;

import android.app.Activity;
import android.util.Log;

import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.LoadingDialog;
import com.nd.overseas.util.LogDebug;

import java.lang.reflect.Constructor;
import java.util.Vector;

public final class DialogManager {
    private static String TAG = "DialogManager";

    /**
     * Ordered from oldest to newest; index size()-1 holds the current dialog.
     */
    private static Vector<BaseDialog> mDialogPools = new Vector<BaseDialog>();

    public static synchronized void add(BaseDialog dialog) {
        Log.d(TAG, "add->" + dialog.toString());
        mDialogPools.add(dialog);
        Log.d(TAG, "dialog pool size:" + mDialogPools.size());
    }

    /**
     * Closes the top dialog, then shows and returns whatever is last in the pool after that close,
     * or null if the pool is empty.
     */
    public static BaseDialog back() {
        synchronized (DialogManager.class) {
            if (mDialogPools == null || mDialogPools.size() <= 0) {
                return null;
            }

            mDialogPools.get(mDialogPools.size() - 1).closeDialog();
            // The pool is read again after closeDialog, so the dialog shown is whatever is last at
            // that moment, not an entry captured before the close.
            if (mDialogPools.size() > 0) {
                BaseDialog dialog = mDialogPools.get(mDialogPools.size() - 1);
                if (dialog != null) {
                    dialog.show();
                    return dialog;
                }
            }

            return null;
        }
    }

    public static synchronized void clear() {
        try {
            Log.d(TAG, "clear->" + mDialogPools.size());

            if (mDialogPools == null || mDialogPools.size() <= 0) {
                return;
            }

            // Walks from the top down, closing non-null dialogs and removing null entries by
            // index.
            for (int i = mDialogPools.size() - 1; i >= 0; i--) {
                // If the pool now has fewer entries than i, the sweep stops here instead of
                // reading past the end.
                if (mDialogPools != null && i >= mDialogPools.size()) {
                    return;
                }

                BaseDialog dialog = mDialogPools.get(i);
                if (dialog != null) {
                    dialog.closeDialog();
                } else {
                    mDialogPools.remove(i);
                }
            }
        } catch (Exception e) {

        }
    }

    public static synchronized void clearByContext(Activity context) {
        try {
            if (context == null || mDialogPools == null || mDialogPools.size() <= 0) {
                return;
            }

            for (int i = mDialogPools.size() - 1; i >= 0; i--) {
                if (mDialogPools != null && i >= mDialogPools.size()) {
                    return;
                }

                BaseDialog dialog = mDialogPools.get(i);
                // Compares the Activity by identity, so only dialogs created for this exact
                // Activity instance are closed.
                if (dialog != null && dialog.getActivityContext() == context) {
                    dialog.closeDialog();
                }
            }
        } catch (Exception e) {

        }
    }

    public static synchronized void closeCurrent() {
        if (mDialogPools == null || mDialogPools.size() <= 0) {
            return;
        }

        mDialogPools.get(mDialogPools.size() - 1).closeDialog();
    }

    public static BaseDialog getCurrent() {
        synchronized (DialogManager.class) {
            Log.d(TAG, "DialogManager->getCurrent");
            if (mDialogPools == null || mDialogPools.isEmpty()) {
                return null;
            }

            return mDialogPools.get(mDialogPools.size() - 1);
        }

    }

    public static synchronized void hideCurrent() {
        if (mDialogPools == null || mDialogPools.size() <= 0) {
            return;
        }

        mDialogPools.get(mDialogPools.size() - 1).hide();
    }

    public static synchronized void hideLoadingDialog() {
        if (mDialogPools == null || mDialogPools.size() <= 0) {
            return;
        }
        // Only the first pooled dialog whose class is exactly LoadingDialog is closed; a subclass
        // fails the getClass() comparison, and later loading dialogs stay open.
        for (BaseDialog dialog : mDialogPools) {
            if (dialog == null) {
                continue;
            }

            if (dialog.getClass() == LoadingDialog.class) {
                dialog.closeDialog();
                return;
            }
        }
    }
    
    public static synchronized void hideLoadingDialogOnPause() {
        if (mDialogPools == null || mDialogPools.size() <= 0) {
            return;
        }
        for (BaseDialog dialog : mDialogPools) {
            if (dialog == null) {
                continue;
            }

            if (dialog.getClass() == LoadingDialog.class) {
                // A login-type loading dialog stays open through the pause; either way, the scan
                // stops at the first LoadingDialog.
                if (!((LoadingDialog)dialog).isLoginType()) {
                    dialog.closeDialog();
                }
                return;
            }
        }
    }

    /**
     * Example: asking for class X from Activity A when the pool holds an X for A returns that same
     * object, moved to the end. If the pooled X belongs to Activity B, B's X is closed and a new X
     * is built for A. A newly built dialog is not added to the pool here.
     */
    public static synchronized BaseDialog instanceDialog(Class<?> cls, Activity context) {
        if (mDialogPools != null && mDialogPools.size() > 0) {
            for (BaseDialog dialog : mDialogPools) {
                if (dialog == null) {
                    continue;
                }
                if (dialog.getClass() == cls) {
                    if (dialog.getActivityContext() == context) {
                        // The remove and re-add are followed at once by a return, so the for-each
                        // never continues over the changed Vector.
                        mDialogPools.remove(dialog);
                        mDialogPools.add(dialog);
                        return dialog;
                    } else {
                        dialog.closeDialog();
                        // Only the first same-class dialog is examined; the loop ends after
                        // closing it.
                        break;
                    }
                }
            }
        }

        BaseDialog dialog = null;

        try {
            // getConstructor finds only public constructors; any reflection failure is printed and
            // returns null.
            Constructor<?> cs = cls.getConstructor(Activity.class);
            cs.setAccessible(true);
            dialog = (BaseDialog) cs.newInstance(context);
            cs.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }

    public static boolean isEmpty() {
        synchronized (DialogManager.class) {
            if (mDialogPools == null || mDialogPools.isEmpty()) {
                return true;
            }
            return false;
        }
    }

    /**
     * The contains check makes removing an unknown dialog a no-op apart from the log lines.
     */
    public static synchronized void remove(BaseDialog dialog) {
        Log.d(TAG, "remove->" + dialog.toString());
        if (mDialogPools.contains(dialog)) {
            mDialogPools.remove(dialog);
        }
        Log.d(TAG, "dialog pool size:" + mDialogPools.size());
    }

    /**
     * Returns null without showing anything when construction failed.
     */
    public static synchronized BaseDialog showDialog(Class cls, Activity context) {
        BaseDialog dialog = instanceDialog(cls, context);

        if (dialog != null) {
            dialog.show();
        }

        return dialog;
    }

    public static synchronized BaseDialog showDialog(Class cls, Activity context, Class[] cs, Object[] parm) {
        LogDebug.d("", "BaseDialog showDialog:" + cls.getName(), context);
        BaseDialog dialog = instanceDialog(cls, context, cs, parm);

        if (dialog != null) {
            LogDebug.d("", "BaseDialog showDialog dialog:" + dialog, context);
            dialog.show();
        }
        LogDebug.d("", "BaseDialog showDialog end:", context);
        return dialog;
    }

    public static synchronized BaseDialog instanceDialog(Class<?> cls, Activity context, Class[] cs, Object[] parm) {
        LogDebug.d("", "BaseDialog instanceDialog start:", context);
        if (mDialogPools != null && mDialogPools.size() > 0) {
            LogDebug.d("", "BaseDialog instanceDialog mDialogPools'size:" + mDialogPools.size(), context);
            for (BaseDialog dialog : mDialogPools) {
                if (dialog == null) {
                    continue;
                }
                if (dialog.getClass() == cls) {
                    LogDebug.d("", "BaseDialog instanceDialog equals true", context);
                    if (dialog.getActivityContext() == context) {
                        LogDebug.d("", "BaseDialog instanceDialog equals true same", context);
                        mDialogPools.remove(dialog);
                        mDialogPools.add(dialog);
                        return dialog;
                    } else {
                        LogDebug.d("", "BaseDialog instanceDialog equals true no same", context);
                        dialog.closeDialog();
                        break;
                    }
                }
            }
        }

        BaseDialog dialog = null;
        // Type and value arrays of different lengths are rejected with an exception rather than a
        // null result.
        if (cs.length != parm.length) {
            LogDebug.d("", "BaseDialog instanceDialog RuntimeException", context);
            throw new RuntimeException("参数错误:长度不一致");
        }
        try {
            // the dialog constructor always takes the Activity as its first parameter
            Class<?>[] trueCs = new Class<?>[cs.length + 1];

            trueCs[0] = Activity.class;
            // Example: cs {boolean.class} and parm {true} become the constructor lookup (Activity,
            // boolean) and the arguments (context, true).
            System.arraycopy(cs, 0, trueCs, 1, cs.length);

            Constructor<?> cs1 = cls.getConstructor(trueCs);
            cs1.setAccessible(true);
            Object[] objs = new Object[parm.length + 1];
            objs[0] = context;
            System.arraycopy(parm, 0, objs, 1, parm.length);

            dialog = (BaseDialog) cs1.newInstance(objs);
            cs1.setAccessible(false);
        } catch (Exception e) {
            LogDebug.d("", "BaseDialog instanceDialog Exception:" + e.getMessage(), context);
            e.printStackTrace();
            return null;
        }
        return dialog;
    }

    public static synchronized void showLoadingDialog(Activity context) {
        showDialog(LoadingDialog.class, context);
    }

    public static synchronized void showLoadingDialog(Activity context, int msgId) {
        BaseDialog dialog = showDialog(LoadingDialog.class, context);
        if (null != dialog) {
            // setMsg is applied after show, to a reused dialog and a new one alike.
            if (dialog instanceof LoadingDialog) {
                ((LoadingDialog) dialog).setMsg(msgId);
            }
        }
    }

    public static synchronized void showLoadingDialog(Activity context, boolean isLoginType) {
        // Passes isLoginType to a LoadingDialog(Activity, boolean) constructor;
        // hideLoadingDialogOnPause later checks that flag.
        showDialog(LoadingDialog.class, context, new Class[] { boolean.class }, new Object[] { isLoginType });
    }

    /**
     * Deals with the dialog currently on top before showing cls, using the constructor form that
     * takes type and value arrays.
     */
    public static synchronized BaseDialog showDialog(Class cls, Activity context, boolean isHide, Class[] cs, Object[] parm) {
        // The top dialog is captured before instanceDialog can reorder the pool or close entries
        // in it.
        BaseDialog currentDialog = getCurrent();
        
        boolean hasCurrentInstance =false;
        if(mDialogPools != null && mDialogPools.size() > 0){
            for (BaseDialog dialog : mDialogPools) {
                if(dialog != null){
                    if(dialog.getClass() == cls){
                        hasCurrentInstance = true;
                        break;
                    }
                }
            }
        }
        // With isHide set and a non-loading dialog on top, the top is closed if a dialog of the
        // target class is already pooled, and only hidden otherwise. A loading dialog on top is
        // left alone.
        if (isHide && currentDialog != null && !(currentDialog instanceof LoadingDialog)) {
            if(hasCurrentInstance){
                currentDialog.closeDialog();
            }else{
                currentDialog.hide();
            }
        }

        BaseDialog dialog = instanceDialog(cls, context, cs, parm);

        if (dialog != null) {
            dialog.show();
        }

        return dialog;
    }
}
