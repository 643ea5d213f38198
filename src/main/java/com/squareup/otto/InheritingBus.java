/*
 * Builds a Bus whose subscriber lookup walks the listener's class chain, collecting @Subscribe
 * methods until it reaches a platform class. The walk runs from the most derived class up and
 * records each method signature in a set. Each map entry ties an event type, the single
 * parameter's class, to the handlers for it.
 */
package com.squareup.otto;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's event bus base (EventProvider.AndroidBus): Otto's Bus whose subscribers are the
 * {@link Subscribe} methods of the listener's class and of its superclasses. The app's base
 * fragments and activities (BaseFragment, BaseEditFragment, BaseProgressCollectionFragment,
 * BaseActivity, ...) declare the subscribers their subclasses inherit, while Otto's own finder reads
 * the listener's class alone. A method overridden down the hierarchy is taken once, from the most
 * derived class that annotates it. Producers are found as Otto finds them.
 * <p>
 * It sits in Otto's package because Otto opens its finder to its own package only.
 */
public class InheritingBus extends Bus {

    public InheritingBus() {
        super(ThreadEnforcer.MAIN, DEFAULT_IDENTIFIER, new HandlerFinder() {
            @Override
            public Map<Class<?>, EventProducer> findAllProducers(Object listener) {
                return HandlerFinder.ANNOTATED.findAllProducers(listener);
            }

            @Override
            public Map<Class<?>, Set<EventHandler>> findAllSubscribers(Object listener) {
                final Map<Class<?>, Set<EventHandler>> handlers = new HashMap<>();
                final Set<String> taken = new HashSet<>();
                // Stops at null after Object or at the first class whose name marks it as platform
                // or support-library code, so those classes are never scanned.
                for (Class<?> type = listener.getClass(); type != null && !isPlatform(type); type = type.getSuperclass()) {
                    for (Method method : type.getDeclaredMethods()) {
                        // Unannotated methods are skipped without claiming their signature. So
                        // when an override drops the annotation, the superclass's annotated method
                        // is still registered, and reflection dispatches it to the override.
                        if (method.isBridge() || !method.isAnnotationPresent(Subscribe.class)) {
                            continue;
                        }
                        final Class<?>[] parameters = method.getParameterTypes();
                        if (parameters.length != 1) {
                            throw new IllegalArgumentException("Method " + method + " has @Subscribe annotation but requires "
                                    + parameters.length + " arguments.  Methods must require a single argument.");
                        }
                        // A private method is not overridden, so it is told apart by its class.
                        final String signature = (Modifier.isPrivate(method.getModifiers()) ? type.getName() + "#" : "")
                                + method.getName() + Arrays.toString(parameters);
                        // Example: a listener and its base both declare onEvent(Foo); the
                        // listener's key "onEvent[class Foo]" is added first, and the base's
                        // duplicate is skipped. A private one in the base gets a class-prefixed
                        // key and is kept.
                        if (taken.add(signature)) {
                            Set<EventHandler> set = handlers.get(parameters[0]);
                            if (set == null) {
                                set = new HashSet<>();
                                handlers.put(parameters[0], set);
                            }
                            set.add(new EventHandler(listener, method));
                        }
                    }
                }
                return handlers;
            }
        });
    }

    private static boolean isPlatform(Class<?> type) {
        final String name = type.getName();
        return name.startsWith("java.") || name.startsWith("android.") || name.startsWith("androidx.fragment.")
                || name.startsWith("androidx.appcompat.") || name.startsWith("androidx.activity.") || name.startsWith("androidx.core.");
    }
}
