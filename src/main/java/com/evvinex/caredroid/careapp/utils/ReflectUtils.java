package com.evvinex.caredroid.careapp.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reflection helpers.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * @return the class given as first type argument to the nearest generic superclass of clazz.
     */
    public static <T> Class<T> getSuperClazzGeneric(Class<?> clazz) {
        return getSuperClazzGeneric(clazz, 0);
    }

    /**
     * @return the class given as type argument number index (from 0) to the nearest generic
     * superclass of clazz, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getSuperClazzGeneric(Class<?> clazz, int index) {
        Class<?> current = clazz;
        while (current != null && current != Object.class) {
            final Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                final Type[] arguments = ((ParameterizedType) superType).getActualTypeArguments();
                if (index < arguments.length) {
                    Type argument = arguments[index];
                    if (argument instanceof ParameterizedType) {
                        argument = ((ParameterizedType) argument).getRawType();
                    }
                    if (argument instanceof Class) {
                        return (Class<T>) argument;
                    }
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }
}
