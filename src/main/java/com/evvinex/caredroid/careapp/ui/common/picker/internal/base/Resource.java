/*
 * Common base of picker results. Every subclass names its kind through getType, and clone gives
 * callers a field-by-field copy through Object.clone, which works because the class implements
 * Cloneable.
 */
package com.evvinex.caredroid.careapp.ui.common.picker.internal.base;

/**
 * A resource the picker hands back to the screen that asked for it: a picked image, a recorded
 * or chosen video, or a device contact. Its {@link Type} says which one it is.
 */
public abstract class Resource implements Cloneable {

    /**
     * The kinds of resource a picker can be asked for. The ordinals are written to parcels and
     * compared by callers (IMAGE is 0, CONTACT is 2), so the order is fixed.
     */
    public enum Type {
        IMAGE,
        VIDEO,
        CONTACT,
        PICTURE
    }

    /**
     * @return which kind of resource this is
     */
    public abstract Type getType();

    /**
     * A shallow copy, so a posted result stays valid when the picker clears its own reference.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable; the error keeps the checked
            // exception out of the signature.
            throw new AssertionError(e);
        }
    }
}
