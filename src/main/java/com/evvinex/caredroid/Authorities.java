package com.evvinex.caredroid;

import java.util.concurrent.atomic.AtomicInteger;

import app.helpers.AppHelper;

/**
 * Authorities.
 */
public final class Authorities {

    /** Intent Authority */
    public static final String INTENT = buildAuthority("intent");

    /** Action Authority */
    public static final String ACTION = buildAuthority("action");

    /** Bundle Authority */
    public static final String EXTRAS = buildAuthority("extra");

    /** State Authority  */
    public static final String STATE = buildAuthority("state");

    /** Key Authority */
    public static final String KEY = buildAuthority("key");

    /** Token Authority  */
    public static final String TOKEN = buildAuthority("token");

    /**
     * Generate an authority
     * @param authority the String authority
     * @return String the authority
     */
    public static String buildAuthority(final String authority) {
        // Every authority shares this prefix, e.g. "key" becomes
        // "com.evvinex.caredroid.carecore.key".
        return AppHelper.concatStrings("com.evvinex.caredroid.carecore.", authority);
    }

    /**
     * Generate an action name
     * @param action the String action
     * @return String the action name
     */
    public static String createAction(final String action) {
        return ACTION + "." + action;
    }

    /** Extras */
    public static String createExtraConst(final String extra) {
        return EXTRAS + "." + extra;
    }

    /**
     * Create a key constant for a given class and a custom name.
     *
     * @param clazz        The {@link String} name of the class the key belongs to
     * @param notification The {@link String} name of the key
     * @return the key constant
     */
    public static String createKeyConst(final String clazz, final String notification) {
        final StringBuilder builder = new StringBuilder();
        // Produces KEY + "." + clazz + "." before the name is appended.
        AppHelper.appendFourStrings(builder, KEY, ".", clazz, ".");
        return builder.append(notification).toString();
    }

    /**
     * Create a notification id for a given class and a custom id.
     *
     * @param clazz The class calling this "create notification"
     * @param k     The id ({@link String}) of this notification
     * @return the hash code of the built notification name
     */
    public static int createNotificationId(final String clazz, final String k) {
        // Uses the raw String hash, so two different class/id pairs may collide on one
        // notification id.
        return ("com.evvinex.caredroid.carecore.notification." + clazz + "." + k).hashCode();
    }

    /**
     * Create a request id for given String ids, kept within 16 bits.
     *
     * @param clazz   The class the PendingIntent belongs to
     * @param request The request String of this pending intent
     * @return the request code
     */
    public static int createRequestId(final String clazz, final String request) {
        final StringBuilder builder = new StringBuilder();
        AppHelper.appendFourStrings(builder, INTENT, ".", clazz, ".");
        // Math.abs leaves Integer.MIN_VALUE negative, but the 0xFFFF mask still yields 0..65535;
        // different names can share a code.
        return Math.abs(builder.append(request).toString().hashCode()) & 0xFFFF;
    }

    /**
     * @param clazz     The class the State belongs to
     * @param attribute The attribute String of this state
     * @return createStateConst
     */
    public static String createStateConst(final String clazz, final String attribute) {
        final StringBuilder builder = new StringBuilder();
        AppHelper.appendFourStrings(builder, STATE, ".", clazz, ".");
        return builder.append(attribute).toString();
    }

    /**
     * Token constant
     *
     * @param clazz
     * @param attribute
     * @return
     */
    public static String createTokenConst(final String clazz, final String attribute) {
        final StringBuilder builder = new StringBuilder();
        AppHelper.appendFourStrings(builder, TOKEN, ".", clazz, ".");
        return builder.append(attribute).toString();
    }

    //region Loaders Related
    /** Next item id handed out by {@link #createItemId()}. */
    public static final AtomicInteger sNextGeneratedItemId = new AtomicInteger(1);

    /**
     * Create an id for given String ids.
     *
     * @param classname The class the loader id belongs to
     * @param request   The request String regarding the class and the loader
     * @return the hash code of the built loader name
     */
    public static int createLoaderId(final String classname, final String request) {
        // Loader ids are raw hash codes and may be negative or collide between different names.
        return ("com.evvinex.caredroid.carecore.loader." + classname + "." + request).hashCode();
    }

    /**
     * @return an Unique Item Id.
     */
    public static int createItemId() {
        return randomize(sNextGeneratedItemId);
    }

    // Returns the current value and advances it, wrapping back to 1 past 0xFFFFFF.
    public static synchronized int randomize(final AtomicInteger atomicInteger) {
        for (;;) {
            final int result = atomicInteger.get();
            int newValue = result + 1;
            if (newValue > 0xFFFFFF) {
                newValue = 1;
            }
            if (atomicInteger.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    //endregion
}
