/*
 * Invokes a static method named by strings through reflection, keeping the loaded Class and the
 * found Method as weak references in one static map so later calls can skip the lookup.
 * invokeStatic builds a signature key with buildMethodKey, tries the cache, otherwise loads and
 * caches, then calls with a null receiver.
 */
package com.nd.components.oss.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectInvoker {

    // 缓存类和方法，键为类名或方法签名
    private static Map<String, WeakReference<Object>> methodCache = new HashMap<>();

    public static Object invokeStatic(String clazzName, String method, Class[] argsClazz, Object... argsValue) {
        String methodFullName = buildMethodKey(clazzName, method, argsClazz);
        WeakReference<Object> weakReference = methodCache.get(methodFullName);
        Method m = null;
        try {
            Object cached = null;
            // A missing entry or a cleared reference fails instanceof and forces a lookup; the
            // Class is cached under its bare name so other methods of that class reuse it.
            if (weakReference == null || !((cached = weakReference.get()) instanceof Method)) {
                weakReference = methodCache.get(clazzName);
                Class clazz = null;
                if (weakReference == null || !((clazz = (Class) weakReference.get()) instanceof Class)) {
                    clazz = Class.forName(clazzName);
                    methodCache.put(clazzName, new WeakReference<Object>(clazz));
                }
                m = clazz.getDeclaredMethod(method, argsClazz);
                m.setAccessible(true);
                methodCache.put(methodFullName, new WeakReference<Object>(m));
            } else {
                m = (Method) cached;
            }
            return m.invoke(null, argsValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds keys like a.B.run(java.lang.String;int;), skipping null entries.
     */
    private static String buildMethodKey(String clazzName, String methodName, Class[] argsClazz) {
        StringBuilder sb = new StringBuilder();
        sb.append(clazzName).append(".").append(methodName);
        sb.append("(");
        if (argsClazz != null && argsClazz.length > 0) {
            for (Class clazz : argsClazz) {
                if (clazz != null) {
                    sb.append(clazz.getName()).append(";");
                }
            }
        }
        sb.append(")");
        return sb.toString();
    }
}
