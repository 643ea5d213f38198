/*
 * Configures the medications module by fixing its name, content type, title, icon, analytics type,
 * sync types and model class. It owns one local settings object built from the context and the
 * module name. It registers four resolvers with the uri matcher, and each resolver receives this
 * config so it can read those settings.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

	/**
	 * Used by getName and by the settings constructor, so both see the same name.
	 */
	public static final String NAME = "medications";

	/**
	 * Created once per config; getModuleSettings returns this same instance, and
	 * MedicationAddResolver casts it back to MedicationLocalSettings.
	 */
	public final MedicationLocalSettings mSettings;

	public Config(Context context) {
		super(context);
		mSettings = new MedicationLocalSettings(context, NAME);
	}

	@Override
	public int getContentType() {
		// Content type 2 also appears in the sync list below and among the types synced after a
		// medication is deleted.
		return 2;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(mContext, R.drawable.icon_nav_medication);
	}

	@Override
	public String getTitle() {
		return mContext.getString(R.string.module_title_medications);
	}

	@Override
	public void bindUris(ModuleCiuriMatcher ciuriMatcher) {
		// Each resolver is registered under its own uri constant and is given this config.
		ciuriMatcher.addURI(MedicationsResolver.MEDICATIONS_URI, new MedicationsResolver(mContext, this));
		ciuriMatcher.addURI(MedicationsViewerResolver.MEDICATIONS_URI, new MedicationsViewerResolver(mContext, this));
		ciuriMatcher.addURI(MedicationAddResolver.MEDICATION_ADD_URI, new MedicationAddResolver(mContext, this));
		ciuriMatcher.addURI(MedicationsAdherenceResolver.MEDICATIONS_ADHERENCE_URI, new MedicationsAdherenceResolver(mContext, this));
	}

	@Override
	public String getAnalyticsType() {
		return "Medication";
	}

	@Override
	public Integer[] getSyncContentTypes() {
		return new Integer[] {10, 2, 24, 34, 12, 33};
	}

	@Override
	public ModuleLocalSettings getModuleSettings() {
		return mSettings;
	}

	@Override
	public Class getModelClass() {
		return Medication.class;
	}
}
