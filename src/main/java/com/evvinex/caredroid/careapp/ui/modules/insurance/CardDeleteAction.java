/*
 * Delete action for an ID card shown in a module screen. The entity id and person id are both read
 * from the module URI given at construction. onFinishActionAsked runs after the delete. It
 * notifies the ID card DAO, requests a sync for the person, can optionally ask the callback to
 * close, and always logs an item-removed analytics event that carries the card's label.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class CardDeleteAction extends EntityDeleteAction {

    /**
     * When true, a finished delete also asks the module callback to navigate to a close URI.
     * CardActionMode always passes false.
     */
    public final boolean mShouldClose;
    public final IdCard mCard;

    public CardDeleteAction(@Nullable Activity activity, @NonNull Uri moduleUri, @NonNull ModuleCallback moduleCallback,
                            boolean shouldClose, @NonNull IdCard card) {

        super(activity, moduleUri, moduleCallback);
        mShouldClose = shouldClose;
        mCard = card;
    }

    @Override
    public long getEntityId() {
        // The id comes from the module URI, not from mCard, so the URI must point at the card
        // being deleted.
        return ModuleUri.getEntityId(mUri);
    }

    @Override
    public void onFinishActionAsked() {
        // Notifying and syncing need a context; with none, both are skipped, but close and
        // analytics still run.
        if (getContext() != null) {
            long personId = ModuleUri.getPersonId(mUri);
            Content.get().getSyncableDao(IdCard.class, true).notifyContentChanges();
            // Syncs only the single type code 19 for the person taken from the URI.
            UiUtils.sync(getContext(), personId, new Integer[]{Integer.valueOf(19)});
        }
        if (mShouldClose) {
            getModuleCallback().onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(mUri));
        }
        // The analytics type is looked up from the module registered for mUri, so the URI must
        // resolve to a known module.
        AnalyticsProperty property = Analytics.builder()
                .itemRemoved(ModulesProvider.getInstance().get(mUri).getAnalyticsType());
        property.customProperty("Card type", mCard.mLabel);
        property.trackEvent();
    }
}
