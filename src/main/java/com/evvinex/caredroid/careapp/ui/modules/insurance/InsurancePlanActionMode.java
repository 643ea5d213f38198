/*
 * Delete-only contextual action mode for one insurance plan. It is started by a long press on the
 * insurance list, and it builds an InsurancePlanDeleteAction with shouldClose false, so the list
 * stays open after a delete.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class InsurancePlanActionMode extends EntityDeleteActionMode<InsurancePlan> {

    public InsurancePlanActionMode(@NonNull Activity activity, @NonNull Uri moduleUri, @NonNull ModuleCallback moduleCallback, @NonNull InsurancePlan insurancePlan) {
        super(activity);
        mEntityAction = new InsurancePlanDeleteAction(activity, moduleUri, moduleCallback, false, insurancePlan);
    }

}
