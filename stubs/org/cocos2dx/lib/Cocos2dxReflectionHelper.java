/*
 * Stand-in for the Cocos2d-x engine's reflection helper: plain Java reflection.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.lang.reflect.Method;

public class Cocos2dxReflectionHelper {
    private static final String TAG = "Cocos2dxReflectionHelper";

    @SuppressWarnings("unchecked")
    public static <T> T getConstantValue(final Class aClass, final String constantName) {
        try {
            return (T) aClass.getDeclaredField(constantName).get(null);
        } catch (Exception e) {
            Log.e(TAG, "can not find " + constantName + " in " + aClass.getName());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(final Object instance, final String methodName,
                                             final Class[] parameterTypes, final Object[] parameters) {
        try {
            Method method = instance.getClass().getMethod(methodName, parameterTypes);
            return (T) method.invoke(instance, parameters);
        } catch (Exception e) {
            Log.e(TAG, "call " + methodName + " failed:" + e);
        }
        return null;
    }
}
