package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

/**
 * Undoes a delete: the entity's row is marked not deleted (and dirty, so the sync restores it),
 * then {@link #onFinishActionAsked()} runs.
 */
public abstract class EntityUndeleteAction extends EntityDeleteAction {

    public EntityUndeleteAction(Context context, Uri data, ModuleCallback callback) {
        super(context, data, callback);
    }

    @Override
    public <T extends BaseCachedModel> void start(Class<T> clazz) {
        setDeleted(clazz, false);
    }
}
