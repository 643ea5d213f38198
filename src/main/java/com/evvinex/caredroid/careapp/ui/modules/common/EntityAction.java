/*
 * Holds what every entity action needs: the module URI it acts on, plus a context and a callback
 * kept behind weak references. Subclasses supply start, which runs the action for a model class,
 * and getEntityId.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

import java.lang.ref.WeakReference;

public abstract class EntityAction {

    //region Members
    public final Uri mUri;
    /**
     * Held weakly, so getContext returns null once the context is collected; callers must check
     * for null.
     */
    public final WeakReference<Context> mContext;
    public final WeakReference<ModuleCallback> mModuleCallback;
    //endregion

    //region Constructors
    public EntityAction(Context context, Uri data) {
        mUri = data;
        mContext = new WeakReference<Context>(context);
        // When no callback is passed, the shared ModuleCallback.Fallback.INSTANCE is used.
        mModuleCallback = new WeakReference<ModuleCallback>(ModuleCallback.Fallback.INSTANCE);
    }

    public EntityAction(Context context, Uri data, ModuleCallback callback) {
        mUri = data;
        mContext = new WeakReference<Context>(context);
        mModuleCallback = new WeakReference<ModuleCallback>(callback);
    }
    //endregion

    //region Abstract methods
    public abstract <T extends BaseCachedModel> void start(Class<T> mClazz);
    public abstract long getEntityId();
    //endregion

    //region Getters
    public Context getContext() {
        return mContext.get();
    }

    /**
     * Can return null, like getContext, because only a weak reference is kept.
     */
    public ModuleCallback getModuleCallback() {
        return mModuleCallback.get();
    }
    //endregion
}
