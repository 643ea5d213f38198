/*
 * Finds the concrete class given to a generic base class by walking up the superclass chain. At
 * each parameterized step it records which type each of the superclass's type parameters is bound
 * to. Bindings recorded lower in the hierarchy resolve type variables passed further up, and the
 * last generic superclass reached decides which parameter is looked up. toClass then turns the
 * resolved Type into a Class, using a variable's bound when nothing binds it.
 */
package com.evvinex.caredroid.careapp.utils;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflection helpers.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * @return the class given as first type argument to the generic base of clazz.
     */
    public static <T> Class<T> getSuperClazzGeneric(Class<?> clazz) {
        return getSuperClazzGeneric(clazz, 0);
    }

    /**
     * Walks the superclasses of clazz up to the topmost generic one (the base class that declares
     * the type parameters, e.g. BaseModuleConnector for every connector) and returns the class
     * bound to its type parameter number index (from 0). Type variables passed down through
     * intermediate generic classes (BelovedModuleConnector&lt;Person, Model, Api&gt; passes Model
     * on as T) are resolved against the arguments given lower in the hierarchy. When the chain
     * is raw (a class declared without type arguments), the parameter's bound is returned.
     *
     * @return the resolved class, or null when clazz has no generic superclass.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getSuperClazzGeneric(Class<?> clazz, int index) {
        // Maps each superclass type parameter to the argument it received; filled from the bottom
        // up, so an argument that is itself a variable can be looked up when it is stored.
        final Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Type topArgument = null;
        Class<?> current = clazz;
        while (current != null && current != Object.class) {
            final Type superType = current.getGenericSuperclass();
            final Class<?> superClass = current.getSuperclass();
            if (superType instanceof ParameterizedType && superClass != null) {
                final Type[] arguments = ((ParameterizedType) superType).getActualTypeArguments();
                final TypeVariable<?>[] parameters = superClass.getTypeParameters();
                for (int i = 0; i < arguments.length && i < parameters.length; i++) {
                    // Resolving on insertion flattens chains. For A extends B<String> and B<T>
                    // extends C<T>, B's T is first bound to String; then C's parameter gets B's T,
                    // which already resolves to String.
                    bindings.put(parameters[i], resolve(arguments[i], bindings));
                }
                if (index < parameters.length) {
                    // Overwritten at each generic step, so the topmost generic superclass decides;
                    // its own parameter is stored here and resolved at the end.
                    topArgument = parameters[index];
                }
            } else if (superClass != null && index < superClass.getTypeParameters().length) {
                // Raw supertype: its parameters stay unbound, their bounds are what is known.
                topArgument = superClass.getTypeParameters()[index];
            }
            current = superClass;
        }
        // Null when no superclass had a type parameter at index, for example a class extending
        // Object directly or an index out of range.
        return topArgument == null ? null : (Class<T>) toClass(resolve(topArgument, bindings));
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bindings) {
        Type resolved = type;
        // Loops because a variable may be bound to another variable; it stops at a type that is
        // not a variable or at a variable with no binding.
        while (resolved instanceof TypeVariable && bindings.containsKey(resolved)) {
            resolved = bindings.get(resolved);
        }
        return resolved;
    }

    private static Class<?> toClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return toClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            final Class<?> component = toClass(((GenericArrayType) type).getGenericComponentType());
            // A generic array such as List<String>[] becomes List[].class, found through an empty
            // array of the component class.
            return component == null ? null : java.lang.reflect.Array.newInstance(component, 0).getClass();
        }
        if (type instanceof TypeVariable) {
            final Type[] bounds = ((TypeVariable<?>) type).getBounds();
            // A variable with no binding gives its first bound: <T extends Number> gives Number,
            // and a plain <T> gives Object.
            return bounds.length > 0 ? toClass(bounds[0]) : Object.class;
        }
        // Wildcards and any other kind of Type give null.
        return null;
    }
}
