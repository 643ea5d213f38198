/*
 * Registers the settings module by binding the settings URI to a SettingsResolver built with this
 * config, and supplies the module's icon, the shared default theme, its analytics label and its
 * lowercase module name.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

	public Config(Context context) {
		super(context);
	}

	@Override
	public void bindUris(ModuleCiuriMatcher ciuriMatcher) {
		// Passes this config to the resolver along with the context, tying SETTINGS_URI to this
		// module instance.
		ciuriMatcher.addURI(SettingsResolver.SETTINGS_URI, new SettingsResolver(mContext, this));
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(mContext, R.drawable.icon_settings);
	}

	@Override
	public CareDroidTheme.Theme getTheme() {
		return CareDroidTheme.getInstance().getDefaultTheme();
	}

	@Override
	public String getAnalyticsType() {
		return "Settings";
	}

	@Override
	public String getName() {
		return "settings";
	}

}
