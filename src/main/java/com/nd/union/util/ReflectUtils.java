/*
 * Calls methods and constructors by name through reflection. Looked-up Class and Method objects
 * are kept in one static map shared by all three entry points. A Class is keyed by its class name
 * and a Method by a string from getMethodSignature. Values are weak references, so a collected
 * entry is simply looked up again. Exceptions are caught and give a null result.
 */
package com.nd.union.util;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {
    /**
     * Entries are added but never removed; a key whose referent was collected stays until it is
     * overwritten.
     */
    private static Map<String, WeakReference<Object>> weakReferences = new HashMap<String, WeakReference<Object>>();

    /**
     * Returns null both on failure and for a void or null-returning method. Only methods declared
     * on the runtime class itself are found, not inherited ones.
     */
    public static Object callReflectMethod(Object obj, String method, Class[] parameterTypes,
                                           Object... args) {
        if (obj == null) {
            return null;
        }
        String className = obj.getClass().getName();
        String methodSignature = getMethodSignature(className, method, parameterTypes);
        // The key includes parameter types, so overloads get separate entries.
        WeakReference<Object> methodRef = weakReferences.get(methodSignature);
        Object result = null;

        try {
            if (methodRef != null) {
                Object tmp = methodRef.get();
                // A cleared reference or a non-Method value falls through to a fresh lookup below.
                if (tmp instanceof Method) {
                    return ((Method) tmp).invoke(obj, args);
                }
            }
            WeakReference<Object> classRef = weakReferences.get(className);

            Class c;
            Object tmp;
            if (classRef != null && (tmp = classRef.get()) instanceof Class) {
                c = (Class) tmp;
            } else {
                // The class is loaded by the object's runtime class name and cached for later
                // calls.
                c = Class.forName(className);
                weakReferences.put(className, new WeakReference<Object>(c));
            }
            Method m = c.getDeclaredMethod(method, parameterTypes);
            // setAccessible lets private methods be called, and the Method is cached after this,
            // so cached hits can be invoked directly.
            m.setAccessible(true);
            weakReferences.put(methodSignature, new WeakReference<Object>(m));
            result = m.invoke(obj, args);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Object callStaticReflectMethod(String className, String method,
                                                 Class[] parameterTypes, Object... args) {

        // Follows the same cache steps as callReflectMethod with a null receiver, so the target
        // must be a static method declared on className itself.
        String methodSignature = getMethodSignature(className, method, parameterTypes);
        WeakReference<Object> methodRef = weakReferences.get(methodSignature);
        try {
            // 1.先获取缓存的method
            if (methodRef != null) {
                Object tmp = methodRef.get();
                if (tmp instanceof Method) {
                    return ((Method) tmp).invoke(null, args);
                }
            }

            // 2.获取缓存的object
            WeakReference<Object> classRef = weakReferences.get(className);

            // 3.创建method
            Class c;
            Object tmp;
            if (classRef != null && (tmp = classRef.get()) instanceof Class) {
                c = (Class) tmp;
            } else {
                c = Class.forName(className);
                weakReferences.put(className, new WeakReference<Object>(c));
            }
            Method m = c.getDeclaredMethod(method, parameterTypes);
            m.setAccessible(true);
            weakReferences.put(methodSignature, new WeakReference<Object>(m));

            // 4.调用方法
            return m.invoke(null, args);

        } catch (Exception e) {
            // Failures here are logged as warnings instead of printed as stack traces.
            LogUtils.w("callStaticReflectMethod error:" + e.getMessage());
        }
        return null;
    }

    /**
     * 反射构造
     */
    public static Object constructReflectObject(String className, Class[] parameterTypes,
                                                Object... args) {
        // Only the Class is cached here; the constructor is looked up again on every call.
        Object result = null;
        WeakReference<Object> classRef = weakReferences.get(className);
        try {
            Class c;
            Object tmp;
            if (classRef != null && (tmp = classRef.get()) instanceof Class) {
                c = (Class) tmp;
            } else {
                c = Class.forName(className);
                weakReferences.put(className, new WeakReference<Object>(c));
            }
            Constructor constructor = c.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            result = constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获得方法签名
     *
     * @param className      类名
     * @param methodName     方法名
     * @param parameterTypes 参数类型列表
     * @return 方法签名
     */
    private static String getMethodSignature(String className, String methodName,
                                             Class[] parameterTypes) {
        // Builds "className.methodName(type1,type2)" from each type's getName. Example: class
        // "a.B", method "run" and types {String.class, int.class} give
        // "a.B.run(java.lang.String,int)". Null or empty types give "a.B.run()".
        StringBuilder sb = new StringBuilder();
        sb.append(className).append(".").append(methodName).append("(");
        boolean hasParam = false;
        if (parameterTypes != null) {
            for (Class tmp : parameterTypes) {
                // Null array entries are left out of the key, though getDeclaredMethod still
                // receives the array as given.
                if (tmp != null) {
                    hasParam = true;
                    sb.append(tmp.getName()).append(",");
                }
            }
        }
        if (hasParam) {
            // Drops the comma after the last type.
            sb.setLength(sb.length() - 1);
        }
        sb.append(")");
        return sb.toString();
    }
}
