/*
 * Soft delete: setDeleted prepares an ORMLite update of is_deleted and is_dirty for the entity's
 * row. It registers a bus listener before it hands the update to the content editor under
 * mDeleteLoaderId. The matching UpdateContentEvent unregisters the listener and, on success, calls
 * the subclass's onFinishActionAsked.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/**
 * Deletes the entity of the uri: the row with the local id {@link #getEntityId()} is marked
 * deleted and dirty, so the next sync removes it on the server. Once the row is updated,
 * {@link #onFinishActionAsked()} runs (refresh, sync, close the screen).
 */
public abstract class EntityDeleteAction extends EntityAction {

    //region Constants
    public static final long ENTITY_DELETE_TEMPLATE_ID = Authorities.createLoaderId(EntityDeleteAction.class.getSimpleName(), "entityDeleteId");
    //endregion

    //region Members
    /** Matches the update's completion event to this action. */
    public final long mDeleteLoaderId = System.currentTimeMillis() + ENTITY_DELETE_TEMPLATE_ID;

    /**
     * Receives the update's completion event. It is its own object because the bus only finds the
     * handlers a class declares itself, not those of its superclasses.
     */
    public final Object mUpdateListener = new Object() {
        @Subscribe
        public void onUpdateEvent(UpdateContentEvent event) {
            // While it is registered, the handler sees every UpdateContentEvent, so the loader id
            // filters out other updates. Ids made in different milliseconds differ because the
            // current time is part of each id.
            if (event.mLoaderId == mDeleteLoaderId) {
                // The first reply ends the action: a failure is followed by a second event that
                // is no longer heard.
                EventProvider.BUS.unregister(this);
                // Only a success result calls onFinishActionAsked; a failure just ends the
                // listening.
                if (CareDroidException.isSuccess(event.mResult)) {
                    onFinishActionAsked();
                }
            }
        }
    };
    //endregion

    //region Constructors
    public EntityDeleteAction(Context context, Uri data, ModuleCallback callback) {
        super(context, data, callback);
    }
    //endregion

    //region Abstract methods
    /**
     * Runs once the entity is marked deleted.
     */
    public abstract void onFinishActionAsked();
    //endregion

    //region EntityAction
    @Override
    public <T extends BaseCachedModel> void start(Class<T> clazz) {
        // start always deletes; calling setDeleted with false is the path that clears the flag.
        setDeleted(clazz, true);
    }
    //endregion

    //region Helpers
    /**
     * Marks the entity's row deleted (or not) and dirty, in the background.
     */
    public <T extends BaseCachedModel> void setDeleted(Class<T> clazz, boolean deleted) {
        try {
            final UpdateBuilder<T, Long> builder = Content.get().getBaseDao(clazz).updateBuilder();
            builder.updateColumnValue("is_deleted", deleted);
            // The dirty mark is set for both values, so the sync pushes either change.
            builder.updateColumnValue("is_dirty", true);
            // Only the single row whose local _id matches is changed, and the column names must
            // match the model's database columns.
            builder.where().eq("_id", getEntityId());
            // Registered before the update starts so the reply cannot be missed.
            EventProvider.BUS.register(mUpdateListener);
            Content.get().edit().update(mDeleteLoaderId, clazz, builder.prepare());
        } catch (SQLException e) {
            // A failure while building or starting the update is reported, not rethrown, so
            // callers of start see no error.
            CareDroidBugReport.report("Failed to delete the entity.", e);
        }
    }
    //endregion
}
