/*
 * Maps a settings CiUri to a module URI that opens the Settings edit action on its MAIN view, with
 * slide animations for entering and returning. SETTINGS_URI is built once, when the class loads,
 * from a single "settings" segment. The pre and post hooks add nothing: preResolveCiUri returns
 * false and postResolveCiUri is empty, so resolveCiUri alone shapes the result.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

/**
 * Dispatches CiUri to Settings module
 */
public class SettingsResolver extends ModuleResolver {

    public static final Uri SETTINGS_URI;

    static {
        final ModuleCiUri ciUri = new ModuleCiUri();
        ciUri.segment("settings");
        SETTINGS_URI = ciUri.build();
    }

    public SettingsResolver(final Context context, final ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(final BaseActivity baseActivity, final Uri ciUri) {
        return false;
    }

    @Override
    public Uri resolveCiUri(final Uri ciUri) {
        // The incoming ciUri never picks the view; every resolve opens MAIN, and ciUri only
        // supplies the person.
        final SettingsParameters settingsParameters = new SettingsParameters(SettingsParameters.ViewType.MAIN);
        final ModuleUri moduleUri = ModuleUri.performActionEdit(settingsParameters.toActionParameters());
        // Slide-up is used for entering and slide-down for returning, carried as parcelable
        // arguments under these two keys.
        moduleUri.withParcelableArgument("enter_activity_options", ActivityAnimationOptions.create(R.anim.slide_up, R.anim.slide_up));
        moduleUri.withParcelableArgument("return_activity_options", ActivityAnimationOptions.create(R.anim.slide_down, R.anim.slide_down));
        // forPerson takes the person from the incoming ciUri, and on routes the action to the
        // settings module.
        return moduleUri.forPerson(ciUri).on("settings").build();
    }

    @Override
    public void postResolveCiUri(final BaseActivity baseActivity, final Uri ciUri, final Uri moduleUri, final ModuleResolver.Result result) {
    }

}
