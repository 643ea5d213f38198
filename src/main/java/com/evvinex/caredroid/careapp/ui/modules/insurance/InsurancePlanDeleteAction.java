/*
 * Delete action for an insurance plan. It reads the entity id and person id from the module URI.
 * After a delete, onFinishActionAsked notifies the ID card DAO and requests a content type 30 sync
 * for the person, but only when a context exists. It asks the callback to close only when
 * mShouldClose is set. It always logs an item-removed event with the fixed "Insurance" type and
 * the plan's label.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class InsurancePlanDeleteAction extends EntityDeleteAction {

    /**
     * InsurancePlanActionMode always passes false, so deletes started from the list never request
     * a close.
     */
    public final boolean mShouldClose;
    public final InsurancePlan mInsurancePlan;

    public InsurancePlanDeleteAction(@Nullable Context context, @NonNull Uri moduleUri, @NonNull ModuleCallback moduleCallback,
                                     boolean shouldClose, @NonNull InsurancePlan insurancePlan) {

        super(context, moduleUri, moduleCallback);
        mShouldClose = shouldClose;
        mInsurancePlan = insurancePlan;
    }

    @Override
    public long getEntityId() {
        // The id comes from the module URI, which the list builds with the plan's local id.
        return ModuleUri.getEntityId(mUri);
    }

    @Override
    public void onFinishActionAsked() {
        // Without a context, the notify and sync steps are skipped, but close and analytics still
        // run.
        if (getContext() != null) {
            long personId = ModuleUri.getPersonId(mUri);
            Content.get().getSyncableDao(IdCard.class, true).notifyContentChanges();
            // Content type 30 matches Config's sync type for this module.
            UiUtils.sync(getContext(), personId, new Integer[]{Integer.valueOf(30)});
        }
        if (mShouldClose) {
            getModuleCallback().onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(mUri));
        }
        // The analytics type is hard-coded to the same value that Config.getAnalyticsType returns.
        AnalyticsProperty property = Analytics.builder().itemRemoved("Insurance");
        property.customProperty("Card type", mInsurancePlan.getLabel());
        property.trackEvent();
    }
}
