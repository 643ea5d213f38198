/*
 * Base type for sync connectors: subclasses implement sync and may override supportedEntities,
 * which returns null here.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.base;

import android.content.Context;
import android.content.SyncResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

public abstract class BaseConnector {

    /**
     * Set once by the constructor, but public and writable afterwards.
     */
    public boolean mPrefetchRequired;

    public BaseConnector(boolean prefetchRequired) {
        mPrefetchRequired = prefetchRequired;
    }

    @Nullable
    public String[] supportedEntities() {
        // A null result means the connector declares no entity names.
        return null;
    }

    public abstract void sync(@NonNull Context context, @NonNull Content content, @NonNull Session session, SyncParameters syncParameters, Object model, SyncResult syncResult);
}
