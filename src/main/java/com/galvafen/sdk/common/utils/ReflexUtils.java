/*
 * Reflection helpers that read a superclass type argument, test whether a class exists, construct
 * objects through a no-argument constructor, and call declared methods by name. Method lookups use
 * getDeclaredMethod on the runtime class, so inherited methods are not found, while setAccessible
 * lets private ones run.
 */
package com.galvafen.sdk.common.utils;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflexUtils {

    /**
     * Returns Object.class for a non-generic superclass, an out-of-range index or an argument that
     * is not a plain Class. For class A extends B<String, List<X>>, index 0 gives String, and
     * index 1 gives Object because List<X> is parameterized.
     */
    public static Class getSuperClassGenericType(Class clazz, int index) {
        Type genType = clazz.getGenericSuperclass();

        if (!(genType instanceof ParameterizedType)) {
            return Object.class;
        }

        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

        if (index >= params.length || index < 0) {
            return Object.class;
        }
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }
        return (Class) params[index];
    }

    public static boolean hasClassByName(String className) {
        try {
            // Class.forName also initializes the class, which runs its static initializers.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            LogUtils.e(className + " non-existent" );
            return false;
        }
    }

    public static <T> T newInstance(String className) throws Exception {
        Class<?> clazz = Class.forName(className);
        // Requires a no-argument constructor; the unchecked cast only fails where the caller uses
        // the result.
        return (T) clazz.getDeclaredConstructor().newInstance();
    }

    public static <T> T invokeMethod(Object instance, String methodName) throws Exception {
        LogUtils.i("Reflex:invokeMethod -> className:" + instance.getClass().getName() + "  methodName:" + methodName);
        Method method = instance.getClass().getDeclaredMethod(methodName);
        method.setAccessible(true);
        return (T) method.invoke(instance);
    }

    public static <T> T invokeMethod(Object instance, String methodName, Object... params) throws Exception {
        LogUtils.i("Reflex:invokeMethod -> className:" + instance.getClass().getName() + "  methodName:" + methodName);
        Class clazz = instance.getClass();
        Class[] paramsClasses = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            // Boxed Integer, Boolean, Float and Double map to primitives, so such arguments only
            // match methods declared with int, boolean, float or double. Other arguments use their
            // exact runtime class, so a parameter declared as a supertype or interface does not
            // match.
            if ((Integer.class.getName()).equals(params[i].getClass().getName())) {
                paramsClasses[i] = int.class;
            } else if ((Boolean.class.getName()).equals(params[i].getClass().getName())) {
                paramsClasses[i] = boolean.class;
            } else if ((Float.class.getName()).equals(params[i].getClass().getName())) {
                paramsClasses[i] = float.class;
            } else if ((Double.class.getName()).equals(params[i].getClass().getName())) {
                paramsClasses[i] = double.class;
            } else {
                paramsClasses[i] = params[i].getClass();
            }
        }
        Method method = clazz.getDeclaredMethod(methodName, paramsClasses);
        method.setAccessible(true);
        return (T) method.invoke(instance, params);
    }

    public static <T> T invokeMethod(Object instance, String methodName, Class[] parameterTypes, Object[] params) throws Exception {
        LogUtils.i("Reflex:invokeMethod -> className:" + instance.getClass().getName() + "  methodName:" + methodName);
        // Explicit parameter types skip the inference above, which allows supertype or boxed
        // parameters.
        Method method = instance.getClass().getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return (T) method.invoke(instance, params);
    }

}
