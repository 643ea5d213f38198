/*
 * Saves a draft model as a new entity and reacts to the outcome. start registers on the event bus
 * and launches a save task tagged with mEditControllerId. The matching StoreContentEvent then
 * either records an analytics event or shows an error toast. A caller must set mDraft before
 * start, and onStoreEvent treats the draft as a Contact.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

public abstract class EntityCreateAction extends EntityAction {

    //region Constants
    public static final long ENTITY_CREATOR_TEMPLATE_ID = Authorities.createLoaderId(EntityCreateAction.class.getSimpleName(), "entityCreatorId");
    //endregion

    //region Members
    public long mEditControllerId = -1l;
    public BaseCachedModel mDraft;
    //endregion

    //region Constructor
    public EntityCreateAction(Activity activity, Uri data) {
        super(activity, data);
        if (mEditControllerId == -1l) {
            // Adding the current time to the template id gives actions created in different
            // milliseconds different ids.
            mEditControllerId = System.currentTimeMillis() + ENTITY_CREATOR_TEMPLATE_ID;
        }
    }
    //endregion

    //region Abstract methods
    @Override
    public long getEntityId() {
        return ModuleUri.getEntityId(mUri);
    }
    //endregion

    //region Event handling
    @Subscribe
    @SuppressWarnings("unchecked")
    public void onStoreEvent(final StoreContentEvent event) {
        // Unregisters on the first store event it receives, before the id check, so the handler
        // runs at most once per start.
        EventProvider.BUS.unregister(this);
        if (event.mLoaderId == mEditControllerId) {
            if (CareDroidException.isSuccess(event.mResult)) {
                // Synthetic contacts are saved silently: no analytics on success and no toast on
                // failure.
                if (!((Contact) mDraft).isSynthetic()) {
                    final Analytics analytics = Analytics.getInstance();
                    analytics.trackModuleEvent("Item added", "Contact", null);
                }
            } else if (!((Contact) mDraft).isSynthetic() && getContext() != null) {
                CareDroidToast.makeText(getContext(), R.string.module_contact_edit_save_error, CareDroidToast.Style.INFO).show();
            }
        }
    }
    //endregion

    //region EntityCreatorCreateAction
    @Override
    public <T extends BaseCachedModel> void start(Class<T> tClass) {
        // Registering before the task runs puts the handler in place before any result can be
        // posted.
        EventProvider.BUS.register(this);
        final Content.Edit edit = Content.get().edit();
        // The cast of mDraft to T is unchecked, so the draft must be an instance of tClass;
        // Bundle.EMPTY passes no extra arguments.
        edit.new SaveContentTask<>(mEditControllerId)
                .executeParallel(new Content.Edit.SaveTaskParameters[]{edit.new SaveTaskParameters<>(tClass, (T) mDraft, Bundle.EMPTY)});
    }
    //endregion
}
