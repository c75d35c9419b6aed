/*
 * Acts as the handler behind a dynamic proxy, so every call on the proxy arrives in invoke. Only a
 * call named "OnSupport" is read: a getOAID method is called on its second argument, and the text
 * goes to the callback given at construction.
 */
package com.nd.union.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 使用动态代理获取oaid
 */
public class OAIDProxyInvoke implements InvocationHandler {

    private static final String TAG = "OAIDProxyInvoke";

    private InvokeCallback mCallback;

    private OAIDProxyInvoke() {
    }

    public OAIDProxyInvoke(InvokeCallback callback) {
        mCallback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            String methodName = method.getName();
            if (methodName.equals("OnSupport")) {
                // Takes the second parameter's declared type; a call with fewer parameters throws,
                // and the catch turns that into onFailed.
                Class<?> helper = method.getParameterTypes()[1];
                Object helperObj = args[1];
                // getDeclaredMethod throws rather than returning null when the method is missing,
                // so that case also ends in the catch.
                Method oaidGetter = helper.getDeclaredMethod("getOAID");
                if (oaidGetter != null && helperObj != null) {
                    oaidGetter.setAccessible(true);
                    String oaid = (String) oaidGetter.invoke(helperObj);
                    Log.d(TAG, "get oaid:" + oaid);
                    if (TextUtils.isEmpty(oaid)) {
                        mCallback.onFailed("oaid is empty");
                    } else {
                        mCallback.onSuccess(oaid);
                    }
                } else {
                    mCallback.onFailed("getOAID is unfound");
                }
            } else {
                // Any other method called on the proxy, including those from Object, reports
                // failure and returns null.
                mCallback.onFailed("getOAID is not supported");
            }
        } catch (Throwable t) {
            Log.e(TAG, "get oaid err:" + t.getMessage());
            mCallback.onFailed(t.getMessage());
        }

        return null;
    }

    public interface InvokeCallback {
        void onSuccess(String oaid);

        void onFailed(String err);
    }
}
