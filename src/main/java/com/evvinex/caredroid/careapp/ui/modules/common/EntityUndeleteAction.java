/*
 * Subclass of EntityDeleteAction whose start calls setDeleted with true, the same call the parent
 * makes, so the row is marked deleted and dirty and onFinishActionAsked follows a successful
 * update.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

/**
 * Deletes the entity: its row is marked deleted (and dirty, so the sync removes it on the server),
 * then {@link #onFinishActionAsked()} runs.
 */
public abstract class EntityUndeleteAction extends EntityDeleteAction {

    public EntityUndeleteAction(Context context, Uri data, ModuleCallback callback) {
        super(context, data, callback);
    }

    @Override
    public <T extends BaseCachedModel> void start(Class<T> clazz) {
        setDeleted(clazz, true);
    }
}
