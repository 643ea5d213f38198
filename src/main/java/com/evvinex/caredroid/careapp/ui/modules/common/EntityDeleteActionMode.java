/*
 * Adds nothing but the type argument. The argument has to be concrete in the subclass declaration,
 * as in EntityDeleteActionMode<Note>, because erased type arguments cannot be read at run time.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;

/**
 * Contextual action bar that deletes an entity of type {@code T}; the type argument is what
 * {@link EntityActionMode} reads to know the model class to delete.
 *
 * @param <T> the model deleted
 */
public abstract class EntityDeleteActionMode<T extends BaseCachedModel> extends EntityActionMode {

    public EntityDeleteActionMode(Activity activity) {
        super(activity);
    }
}
