/*
 * A ModuleConfig subclass that adds no state: it passes the context to the superclass unchanged
 * and overrides only the two identity getters, both returning constants, so every instance behaves
 * the same.
 */
package com.evvinex.caredroid.careapp.ui.modules.webview;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Module config for "web_view", the full-screen web page: its "view" action opens WebViewFragment
 * (see ModulesProvider). It is reached by module URI only, so it binds no CiUri.
 */
public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        // Must match the module key used in URIs, such as on("web_view") in WebViewFragment.
        return "web_view";
    }

    @Override
    public String getAnalyticsType() {
        // Returns null, so this module reports no analytics type.
        return null;
    }
}
