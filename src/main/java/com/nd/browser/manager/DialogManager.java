/*
 * Static stack of browser dialogs shared across the app, where the last element of the pool is the
 * current dialog. Dialogs are built by reflection from a class and constructor arguments with the
 * activity prepended, then shown, while add and remove maintain the pool. back and clear close
 * dialogs from the top and, once the pool is empty, fire the registered back listener a single
 * time and discard it. All methods except the listener setter synchronize on the class.
 */
package com.nd.browser.manager;

import android.app.Activity;
import android.util.Log;

import com.nd.browser.mvp.view.BaseDialog;

import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * 功能描述：弹窗管理器 <br/>
 */
public final class DialogManager {
    private static String TAG = DialogManager.class.getSimpleName();

    /**
     * Ordered pool; index size-1 is the current dialog that getCurrent, back, hideCurrent and
     * closeCurrent act on.
     */
    private static Vector<BaseDialog> mDialogPools = new Vector<BaseDialog>();
    public static OnDialogBackListener onDialogBackListener;

    public static void setOnDialogBackListener(OnDialogBackListener onDialogBackListener) {
        DialogManager.onDialogBackListener = onDialogBackListener;
    }

    public synchronized static void add(BaseDialog dialog){
        Log.d(TAG,"add->"+dialog.toString());
        mDialogPools.add(dialog);
        Log.d(TAG,"dialog pool size:"+mDialogPools.size());
    }

    public synchronized static void remove(BaseDialog dialog) {
        Log.d(TAG,"remove->"+ dialog.toString());
        if(mDialogPools.contains(dialog)) {
            mDialogPools.remove(dialog);
        }
        Log.d(TAG,"dialog pool size:"+mDialogPools.size());
    }

    /**
     * Walks from the top down and calls closeDialog on non-null entries; only null entries are
     * removed here, so whether the pool ends empty and the listener fires depends on closeDialog
     * removing its dialog.
     */
    public synchronized static void clear() {
        Log.d(TAG,"clear->"+mDialogPools.size());
        if(mDialogPools!=null && mDialogPools.size()>0){
            for(int i=mDialogPools.size()-1;i>=0;i--){
                BaseDialog baseDialog = mDialogPools.get(i);
                if(baseDialog!=null) {
                    baseDialog.closeDialog();
                }else {
                    mDialogPools.remove(i);
                }
            }
        }
        if(mDialogPools==null || mDialogPools.size()==0 ){
            if(onDialogBackListener!=null){
                onDialogBackListener.onFinish();
            }
            onDialogBackListener = null;
        }
    }


    /**
     * Closes only dialogs whose activity is the same instance as the argument; any exception is
     * swallowed, and the back listener is not fired even if the pool empties.
     */
    public synchronized static void clearByContext(Activity context) {
        if(context == null){return;}
        try {
            if(mDialogPools!=null && mDialogPools.size()>0){
                for(int i=mDialogPools.size()-1;i>=0;i--){
                    BaseDialog baseDialog = mDialogPools.get(i);
                    if(baseDialog != null && baseDialog.getActivityContext() == context ) {
                        baseDialog.closeDialog();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * After closing the top, the pool is checked again because closing may shrink it: with [A, B],
     * closing B leaves A on top, which is shown and returned. If nothing remains, the listener
     * fires once, is set to null, and null is returned.
     */
    public synchronized static BaseDialog back() {
        if(mDialogPools!=null && mDialogPools.size()>0) {
            //关闭当前dialog
            BaseDialog currentDialog = mDialogPools.get(mDialogPools.size() - 1);
            currentDialog.closeDialog();
            //显示上一个dialog
            if(mDialogPools.size()>0){
                BaseDialog preDialog = mDialogPools.get(mDialogPools.size() - 1);
                if(preDialog!=null){
                    preDialog.show();
                    return preDialog;
                }
            }
        }
        if(mDialogPools==null || mDialogPools.size()==0 ){
            if(onDialogBackListener!=null){
                onDialogBackListener.onFinish();
            }
            onDialogBackListener = null;
        }
        return null;
    }

    /**
     * Hides the top dialog without removing it here, so it stays current.
     */
    public synchronized static void hideCurrent() {
        if(mDialogPools!=null && mDialogPools.size()>0) {
            //隐藏当前dialog
            BaseDialog currentDialog = mDialogPools.get(mDialogPools.size() - 1);
            currentDialog.hide();
        }
    }

    /**
     * Unlike back, this does not show the previous dialog or fire the listener.
     */
    public synchronized static void closeCurrent() {
        if(mDialogPools!=null && mDialogPools.size()>0) {
            //关闭当前dialog
            BaseDialog currentDialog = mDialogPools.get(mDialogPools.size() - 1);
            currentDialog.closeDialog();
        }
    }

    /**
     * getConstructor finds only public constructors; a missing (Activity) constructor, a
     * constructor failure or a failed cast is printed and yields null.
     */
    public synchronized static BaseDialog instanceDialog(Class<?>objClass,Activity context) {
        try {
            Constructor<?> constructor = objClass.getConstructor(new Class<?>[] {Activity.class});
            constructor.setAccessible(true);
            BaseDialog baseDialog = (BaseDialog) constructor.newInstance(new Object[]{context});
            constructor.setAccessible(false);
            return baseDialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized static BaseDialog showDialog(Class objClass,Activity context) {
        BaseDialog baseDialog = instanceDialog(objClass,context);
        if(baseDialog!=null){
            baseDialog.show();
        }
        return baseDialog;
    }

    /**
     * Unequal array lengths throw before reflection and are not caught. Example: types {String,
     * Config} with {url, config} become the constructor (Activity, String, Config) called with
     * {context, url, config}.
     */
    public synchronized static BaseDialog instanceDialog(Class<?>objClass,Activity context,Class[] paramTypes,Object[] params) {
        if(paramTypes.length != params.length){
            throw new RuntimeException("参数错误:长度不一致");
        }
        try {
            Class[] newParamTypes = new Class[paramTypes.length+1];
            newParamTypes[0] = Activity.class;
            System.arraycopy(paramTypes,0,newParamTypes,1,paramTypes.length);

            Constructor<?> constructor = objClass.getConstructor(newParamTypes);
            constructor.setAccessible(true);
            Object[] newParams = new Object[params.length+1];
            newParams[0] = context;
            System.arraycopy(params,0,newParams,1,params.length);
            BaseDialog baseDialog = (BaseDialog) constructor.newInstance(newParams);
            constructor.setAccessible(false);
            return baseDialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null from instanceDialog is returned without showing anything.
     */
    public synchronized static BaseDialog showDialog(Class objClass ,Activity context, Class[] paramTypes,Object[] params) {
        BaseDialog baseDialog = instanceDialog(objClass,context,paramTypes,params);
        if(baseDialog!=null){
            baseDialog.show();
        }
        return baseDialog;
    }

    /**
     * Returns the top of the pool, or null when it is empty.
     */
    public synchronized static BaseDialog getCurrent(){
        Log.d(TAG,"DialogManager->getCurrent");
        if(mDialogPools!=null && !mDialogPools.isEmpty()) {
            int index = mDialogPools.size() - 1;
            return mDialogPools.get(index);
        }
        return null;
    }



}
