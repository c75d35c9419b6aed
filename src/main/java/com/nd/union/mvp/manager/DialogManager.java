/*
 * Keeps a process-wide stack of BaseDialog objects in a Vector whose last element counts as the
 * current dialog, plus one shared loading dialog kept outside that stack. instanceDialog finds a
 * dialog by exact class and owning Activity: a pooled match for the same Activity is moved to the
 * end and reused, and a match tied to another Activity is closed and replaced. Replacements are
 * built by reflection with the Activity as the first constructor argument. The show, back, hide
 * and close methods act on the end of the stack. Every method locks on DialogManager.class, but
 * the Runnables posted to the UI thread run outside that lock.
 */
package com.nd.union.mvp.manager;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.nd.union.mvp.view.BaseDialog;
import com.nd.union.mvp.view.MaskDialog;
import com.nd.union.view.LoadingDialog;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Vector;

/**
 * 对话框管理器
 */
public final class DialogManager {
    private static String TAG = "DialogManager";

    //Dialog池
    private static Vector<BaseDialog> mDialogPools = new Vector<>();
    /**
     * The shared loading dialog is created and swapped only inside Runnables on the UI thread.
     * loadingRequested records whether the latest call was a show or a hide, so a show Runnable
     * that has not run yet can still be stopped.
     */
    private static LoadingDialog loadingDialog = null;
    //加载框是否仍需显示
    private static volatile boolean loadingRequested = false;

    /**
     * 把对话框添加到对话池中
     *
     * @param dlg
     */
    public synchronized static void add(BaseDialog dlg) {
        // Appends to the end of the pool, so the added dialog becomes the one that getCurrent,
        // back, closeCurrent and hideCurrent act on.
        Log.d(TAG, "add->" + dlg.toString());
        mDialogPools.add(dlg);
        Log.d(TAG, "dialog pool size:" + mDialogPools.size());
    }

    /**
     * 显示上一个对话框，并且把当前的关闭
     */
    synchronized public static BaseDialog back() {
        // Returns null when the pool is empty, or when the entry left at the end after closing is
        // null.
        BaseDialog ret = null;

        if (mDialogPools != null && mDialogPools.size() > 0) {
            // 移除当前对话框
            mDialogPools.get(mDialogPools.size() - 1).closeDialog();

            // The last entry is read again after closeDialog, so the dialog shown and returned is
            // whatever sits at the end of the pool at that moment.
            if (mDialogPools.size() > 0) {
                //得到后面一个
                BaseDialog dlg = mDialogPools.get(mDialogPools.size() - 1);
                if (dlg != null) {
                    dlg.show();
                    ret = dlg;
                }
            }
        }

        return ret;
    }

    /**
     * 清空所有对话框
     */
    synchronized public static void clear() {
        try {
            // mDialogPools is read here before its null check; no line in this class assigns it
            // after its initializer.
            Log.d(TAG, "clear->" + mDialogPools.size());
            if (mDialogPools != null && mDialogPools.size() > 0) {
                // Walks from the end towards the start, closing the newest dialogs first.
                for (int i = mDialogPools.size() - 1; i >= 0; i--) {
                    // The index is checked against the live size on each pass, so the loop stops
                    // rather than reading past the end if the pool shrinks while dialogs are
                    // closed.
                    if (mDialogPools == null || i >= mDialogPools.size()) {
                        break;
                    }

                    BaseDialog dlg = mDialogPools.get(i);
                    if (dlg != null)
                        dlg.closeDialog();
                    else {
                        // Null entries cannot be closed, so they are removed here instead.
                        // Removing at an index already passed by the backward walk leaves lower
                        // indices unchanged.
                        mDialogPools.remove(i);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 清除指定上下文中的对话框
     *
     * @param context
     */
    synchronized public static void clearByContext(Activity context) {
        try {
            if (context == null) {
                return;
            }
            if (mDialogPools != null && mDialogPools.size() > 0) {
                for (int i = mDialogPools.size() - 1; i >= 0; i--) {
                    if (mDialogPools == null || i >= mDialogPools.size()) {
                        break;
                    }

                    BaseDialog dlg = mDialogPools.get(i);
                    // Owners are compared by reference, so only dialogs built for this exact
                    // Activity instance are closed.
                    if (dlg != null && dlg.getActivityContext() == context) {
                        dlg.closeDialog();
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    public synchronized static void closeCurrent() {
        if (mDialogPools != null && mDialogPools.size() > 0) {
            mDialogPools.get(mDialogPools.size() - 1).closeDialog();
        }
    }

    /**
     * 获取当前对话框
     *
     * @return
     */
    public static BaseDialog getCurrent() {
        // Locks the same class monitor as the static synchronized methods, so this read is
        // serialized with every change to the pool.
        synchronized (DialogManager.class) {
            Log.d(TAG, "DialogManager->getCurrent");

            if (mDialogPools != null && !mDialogPools.isEmpty()) {
                int idx = mDialogPools.size() - 1;
                BaseDialog dlg = mDialogPools.get(idx);
                return dlg;
            } else {
                return null;
            }
        }
    }

    // 隐藏当前对话框
    public synchronized static void hideCurrent() {
        if (mDialogPools != null && mDialogPools.size() > 0) {
            mDialogPools.get(mDialogPools.size() - 1).hide();
        }
    }

    synchronized public static void hideLoadingDialog() {
        loadingRequested = false;
        // The Activity.isDestroyed check below needs API 17, so on older devices a hide only
        // clears loadingRequested.
        if (loadingDialog != null && Build.VERSION.SDK_INT >= 17) {
            if (loadingDialog.getActivityContext() == null || loadingDialog.getActivityContext().isFinishing() || loadingDialog.getActivityContext().isDestroyed()) {
                return;
            }
            // dismiss must run on the UI thread. The Runnable reads the static field when it runs,
            // so it dismisses whichever loading dialog is current at that moment.
            loadingDialog.getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    synchronized public static void hideMaskDialog() {
        if (mDialogPools != null && mDialogPools.size() > 0) {
            for (BaseDialog dlg : mDialogPools) {
                // Matches on the exact class, not subclasses, and closes only the first MaskDialog
                // found. break also stops the loop from iterating on after the close.
                if (dlg != null && dlg.getClass() == MaskDialog.class) {
                    dlg.closeDialog();
                    break;
                }
            }
        }
    }

    synchronized public static BaseDialog instanceDialog(Class<?> clazz, Activity context) {
        //先看下对话池中有没有,有的话直接修改之
        {
            // Only the first pooled dialog of the requested class is looked at. For example, a
            // pooled dialog of that class owned by Activity A, with a request for A, is reused.
            // The same pooled dialog with a request for Activity B is closed, and a new one is
            // built for B.
            if (mDialogPools != null && mDialogPools.size() > 0) {
                for (BaseDialog dlg : mDialogPools) {
                    if (dlg != null && dlg.getClass() == clazz) {
                        if (dlg.getActivityContext() == context) {
                            //把dialog放到末尾
                            mDialogPools.remove(dlg);
                            mDialogPools.add(dlg);
                            return dlg;
                        } else {
                            dlg.closeDialog();
                        }
                        break;
                    }
                }
            }
        }
        //如果没有创建过，则创建
        Constructor<?> constructor = null;
        try {
            // Needs a public constructor taking exactly (Activity). Any reflection failure, or a
            // class that is not a BaseDialog, is printed and the method returns null. The new
            // instance is not added to the pool here.
            constructor = clazz.getConstructor(new Class[]{Activity.class});
            constructor.setAccessible(true);
            BaseDialog pb = (BaseDialog) constructor.newInstance(new Object[]{context});
            constructor.setAccessible(false);
            return pb;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public synchronized static void remove(BaseDialog dialog) {
        Log.d(TAG, "remove->" + dialog.toString());
        // Vector.remove drops only the first occurrence, so a dialog added twice stays in the pool
        // once.
        if (mDialogPools.contains(dialog)) {
            mDialogPools.remove(dialog);
        }
        Log.d(TAG, "dialog pool size:" + mDialogPools.size());
    }

    synchronized public static void showDialog(Class clazz, Activity context) {
        BaseDialog pb = instanceDialog(clazz, context);
        if (pb != null) {
            pb.show();
        }
    }

    synchronized public static void showLoadingDialog(final Activity context) {
        // isDestroyed exists only from API 17, so older versions return before the flag is set. A
        // finishing or destroyed Activity cannot host a window.
        if (Build.VERSION.SDK_INT < 17 || context == null || context.isFinishing() || context.isDestroyed()) {
            return;
        }
        // Set before posting, so a hideLoadingDialog call that arrives before the Runnable runs
        // makes it return without creating a dialog.
        loadingRequested = true;

        if (loadingDialog == null) {//实例化新的LoadingDialog
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!loadingRequested || context == null || context.isFinishing() || context.isDestroyed()) {
                        return;
                    }
                    loadingDialog = LoadingDialog.getDialogAndLoading(context);
                }
            });
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the shown Activity differs from the one that owns the existing loading
                    // dialog, a new dialog is built for the new Activity rather than reusing one
                    // tied to the old window.
                    if (context != null && context != loadingDialog.getActivityContext()) {
                        loadingDialog = LoadingDialog.getDialogAndLoading(context);
                        return;
                    }
                    loadingDialog.show();
                }
            });
        }
    }

    synchronized public static void showMaskDialog(Activity ac) {
        BaseDialog curBaseDialog = getCurrent();
        // Skips only when a MaskDialog is already on top. A MaskDialog lower in the stack is
        // reused or replaced by instanceDialog.
        if (curBaseDialog != null && curBaseDialog instanceof MaskDialog) {
            return;
        }
        showDialog(MaskDialog.class, ac);
    }

    synchronized public static BaseDialog showDialog(Class clazz,
                                                     Activity context,
                                                     Class[] cstparams, Object[] cstargs) {
        // Like the two-argument showDialog, but the extra constructor arguments are passed through
        // and the resulting dialog, or null, is returned.
        BaseDialog dlg = instanceDialog(clazz, context, cstparams, cstargs);
        if (dlg != null) {
            dlg.show();
        }
        return dlg;
    }

    //显示一个对话框并且隐藏当前对话框
    synchronized public static BaseDialog showDialog(Class clazz,
                                                     Activity context, boolean hideOther,
                                                     Class[] cstparams, Object[] cstargs) {
        //dialog类型是否存在,用于决定以何种方式消除当前对话框
        boolean isDialogExist = false;
        //获取当前对话框
        final BaseDialog curDlg = getCurrent();
        //查看该类型的对话框是否已经存在对话池中
        {
            // The whole pool is scanned without break, so isDialogExist is true if any entry has
            // exactly the requested class.
            if (mDialogPools != null && mDialogPools.size() > 0) {
                for (BaseDialog dlg : mDialogPools) {
                    if (dlg != null && dlg.getClass() == clazz) {
                        //该对话框已经存在
                        isDialogExist = true;
                    }
                }
            }
        }
        //移除当前对话框
        if (hideOther && curDlg != null) {
            // A current LoadingDialog is left alone. Otherwise it is closed when a dialog of the
            // requested class already exists, and only hidden when a new one will be built. For
            // example, with stack [X] and a request for Y, X is hidden. With stack [Y, X] and a
            // request for Y, X is closed and Y is reused.
            if (!(curDlg instanceof LoadingDialog)) {
                if (isDialogExist) {
                    //移除当前
                    curDlg.closeDialog();
                } else {
                    //隐藏当前
                    curDlg.hide();
                }
            }
        }
        //添加对话框
        BaseDialog dlg = instanceDialog(clazz, context, cstparams, cstargs);
        if (dlg != null) {
            dlg.show();
        }
        //返回创建的对话框
        return dlg;
    }

    /**
     * 获取Activity中的Dialog
     *
     * @param clazz
     * @param context
     * @return
     */
    synchronized public static BaseDialog instanceDialog(Class<?> clazz, Activity context,
                                                         Class[] cstparams, Object[] cstargs) {
        //先看下对话池中有没有,有的话直接修改之
        {
            if (mDialogPools != null && mDialogPools.size() > 0) {
                for (BaseDialog dlg : mDialogPools) {
                    if (dlg != null && dlg.getClass() == clazz) {
                        if (dlg.getActivityContext() == context) {
                            //把dialog放到末尾
                            mDialogPools.remove(dlg);
                            mDialogPools.add(dlg);
                            return dlg;
                        } else {
                            dlg.closeDialog();
                        }
                        break;
                    }
                }
            }
        }
        // Checked before reflection because the type and argument arrays are paired by position.
        // This exception is thrown outside the try, so it reaches the caller instead of becoming a
        // null return.
        if (cstparams.length != cstargs.length) {
            throw new RuntimeException("参数错误:长度不一致");
        }
        //如果没有创建过，则创建
        Constructor<?> constructor = null;
        try {
            int pcount = cstparams.length;
            // Puts Activity in front of the caller's types. For example, cstparams {String.class}
            // and cstargs {"a"} look up the constructor (Activity, String) and call it with
            // (context, "a").
            Class[] newparamtypes = new Class[pcount + 1];
            newparamtypes[0] = Activity.class;
            System.arraycopy(cstparams, 0, newparamtypes, 1, pcount);
            constructor = clazz.getConstructor(newparamtypes);
            constructor.setAccessible(true);
            Object[] newparams = new Object[pcount + 1];
            newparams[0] = context;
            System.arraycopy(cstargs, 0, newparams, 1, pcount);
            BaseDialog pb = (BaseDialog) constructor.newInstance(newparams);
            constructor.setAccessible(false);
            return pb;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
