/*
 * Creates instances and calls instance or static methods by name through Java reflection, caching
 * found Class and Method objects in one shared map. newInstance and invokeStaticMethod load the
 * class from its name with Class.forName, while invokeMethod uses the receiver's runtime class.
 * Each failure is caught and returned as null. This covers a missing class or method, wrong
 * arguments and an exception thrown by the target, and it cannot be told apart from a method that
 * returns null.
 */
package com.nd.overseas.util;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Reflect {
    /**
     * Holds class names mapped to Class objects and buildMethodKey keys mapped to Method objects;
     * each read checks the value with instanceof. The values are weak references, so the garbage
     * collector can clear an entry, and the next call then looks it up again.
     */
    private static Map<String, WeakReference<Object>> reflectCache = new HashMap<String, WeakReference<Object>>();

    /**
     * getConstructor finds public constructors only, and parameterTypes must match the declared
     * types exactly; otherwise null is returned.
     */
    public static Object newInstance(String className, Class[] parameterTypes, Object ... initArgs) {
        Reference ref = (Reference)reflectCache.get(className);
        Object clazz = null;

        try {
            if (ref == null || !((clazz = ref.get()) instanceof Class)) {
                clazz = Class.forName(className);
                reflectCache.put(className, new WeakReference((Class)clazz));
            }

            Constructor constructor = ((Class)clazz).getConstructor(parameterTypes);
            return constructor.newInstance(initArgs);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeMethod(Object object, String methodName, Class[] parameterTypes, Object ... args) {
        if (object == null) {
            return null;
        } else {
            String className = object.getClass().getName();
            // getDeclaredMethod below searches only the receiver's exact runtime class, so a
            // method inherited from a superclass is not found and null is returned. setAccessible
            // lets private methods be called.
            String md5ClassMethodName = buildMethodKey(className, methodName, parameterTypes);

            try {
                Reference ref = (Reference)reflectCache.get(md5ClassMethodName);
                Object method;
                if (ref != null && (method = ref.get()) instanceof Method) {
                    return ((Method)method).invoke(object, args);
                } else {
                    Reference ref1;
                    // The cached Class is reused only when it is the very same object as the
                    // receiver's class; a same-named class from another class loader replaces the
                    // entry.
                    if ((ref1 = (Reference)reflectCache.get(className)) == null || (method = ref1.get()) != object.getClass()) {
                        method = object.getClass();
                        reflectCache.put(className, new WeakReference((Class)method));
                    }

                    Method m = ((Class)method).getDeclaredMethod(methodName, parameterTypes);
                    m.setAccessible(true);
                    reflectCache.put(md5ClassMethodName, new WeakReference(m));
                    return m.invoke(object, args);
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes, Object ... args) {
        String md5ClassMethodName = buildMethodKey(className, methodName, parameterTypes);

        try {
            Reference ref = (Reference)reflectCache.get(md5ClassMethodName);
            Object clazz;
            if (ref != null && (clazz = ref.get()) instanceof Method) {
                // A null receiver only works for a static method; for an instance method invoke
                // throws and the catch returns null.
                return ((Method)clazz).invoke((Object) null, args);
            } else {
                Reference ref1;
                if ((ref1 = (Reference)reflectCache.get(className)) == null || !((clazz = ref1.get()) instanceof Class)) {
                    clazz = Class.forName(className);
                    reflectCache.put(className, new WeakReference((Class) clazz));
                }

                Method method = ((Class)clazz).getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                reflectCache.put(md5ClassMethodName, new WeakReference(method));
                return method.invoke((Object) null, args);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds className.methodName(type,type), skipping null entries: a.B, m and {String.class,
     * int.class} give a.B.m(java.lang.String,int), and a null or empty array gives a.B.m(). The
     * trailing comma is cut only when a type was appended.
     */
    private static String buildMethodKey(String className, String methodName, Class[] parameterTypes) {
        StringBuilder key = new StringBuilder();
        key.append(className).append(".").append(methodName).append("(");
        boolean hasParamter = false;
        if(parameterTypes != null) {
            Class[] types = parameterTypes;
            int length = parameterTypes.length;

            for(int i = 0; i < length; ++i) {
                Class paramClass = types[i];
                if(paramClass != null) {
                    key.append(paramClass.getName()).append(",");
                    hasParamter = true;
                }
            }
        }

        if(hasParamter) {
            key.setLength(key.length() - 1);
        }

        key.append(")");
        return key.toString();
    }

}
