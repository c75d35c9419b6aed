/*
 * Creates objects and invokes instance or static methods by class and method name through
 * reflection. Loaded Class objects and found Method objects are cached in one shared static map.
 * Class entries are keyed by class name and method entries by the string from getMethodSignature,
 * so both kinds share the map. Every value is a WeakReference: a cleared or mismatched entry is
 * looked up again and replaced. Every exception is printed and turned into a null return, so null
 * can mean failure as well as a null or void result.
 */
package com.nd.tool.share.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {
    /**
     * 对象缓存, 避免多次反射的耗时
     */
    private static Map<String, WeakReference<Object>> weakReferences = new HashMap<>();

    /**
     * 构造反射对象
     */
    public static Object constructReflectObject(String clsName, Class[]paramTypes, Object... args){
        WeakReference<Object> weakReference = weakReferences.get(clsName);
        try {
            Object cachedClass;
            // The empty branch means reuse. The cached value is kept when it is still a live
            // Class; otherwise the class is loaded again and the entry replaced.
            if(weakReference != null && (cachedClass = weakReference.get()) instanceof Class) {
            } else {
                cachedClass = Class.forName(clsName);
                weakReferences.put(clsName, new WeakReference<Object>(cachedClass));
            }
            // getConstructor sees public constructors only, and args must line up with paramTypes
            // for newInstance to succeed.
            Constructor constructor = ((Class)cachedClass).getConstructor(paramTypes);
            return constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 反射调用对象方法
     */
    public static Object callReflectMethod(Object object, String methodName, Class[]paramTypes, Object... args){
        if (object == null){
            return null;
        }
        // The runtime class is used, and getDeclaredMethod below does not search superclasses. A
        // method declared only in a parent class therefore fails and returns null.
        String clsName = object.getClass().getName();
        String mtdSignature = getMethodSignature(clsName, methodName, paramTypes);
        WeakReference<Object> weakReferenceMtd = weakReferences.get(mtdSignature);
        try {
            Object cachedMethod;
            if(weakReferenceMtd != null && (cachedMethod = weakReferenceMtd.get()) instanceof Method) {
                return ((Method) cachedMethod).invoke(object, args);
            }
            WeakReference<Object> weakReference = weakReferences.get(clsName);
            Object cachedClass;
            if(weakReference != null && (cachedClass = weakReference.get()) instanceof Class) {
            } else {
                cachedClass = Class.forName(clsName);
                weakReferences.put(clsName, new WeakReference<>(cachedClass));
            }
            Method method = ((Class) cachedClass).getDeclaredMethod(methodName, paramTypes);
            // Making the method accessible allows private methods to be called. The cached Method
            // keeps that setting for later calls.
            method.setAccessible(true);
            weakReferences.put(mtdSignature, new WeakReference<>(method));
            return method.invoke(object, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 调用反射静态方法
     */
    public static Object callStaticReflectMethod(String clsName, String methodName, Class[] paramTypes, Object... args){
        // The key comes from the given class name, and invoke gets a null receiver, which only
        // suits static methods.
        String mtdSignature = getMethodSignature(clsName, methodName, paramTypes);
        WeakReference<Object> weakReferenceMtd = weakReferences.get(mtdSignature);
        try {
            Object cachedMethod;
            if(weakReferenceMtd != null && (cachedMethod = weakReferenceMtd.get()) instanceof Method) {
                return ((Method) cachedMethod).invoke(null, args);
            }
            WeakReference<Object> weakReference = weakReferences.get(clsName);
            Object cachedClass;
            if(weakReference != null && (cachedClass = weakReference.get()) instanceof Class) {
            } else {
                cachedClass = Class.forName(clsName);
                weakReferences.put(clsName, new WeakReference<>(cachedClass));
            }
            Method method = ((Class) cachedClass).getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            weakReferences.put(mtdSignature, new WeakReference<>(method));
            return method.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取方法签名
     */
    private static String getMethodSignature(String clsName, String mtdName, Class[] paramTypes){
        // Example: "java.lang.Thread", "sleep", {long.class} gives
        // "java.lang.Thread.sleep(long;)". Null entries are skipped, and a null array gives
        // "java.lang.Thread.sleep()".
        StringBuilder signatureBuilder = new StringBuilder();
        signatureBuilder.append(clsName)
                .append(".")
                .append(mtdName)
                .append("(");
        if (paramTypes != null) {
            for (Class cls : paramTypes) {
                if (cls != null) {
                    signatureBuilder.append(cls.getName()).append(";");
                }
            }
        }
        signatureBuilder.append(")");
        return signatureBuilder.toString();
    }
}
