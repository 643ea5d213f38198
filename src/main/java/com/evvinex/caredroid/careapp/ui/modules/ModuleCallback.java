/*
 * Single-method contract for asking a host to perform a module action for a module uri, with
 * Fallback.INSTANCE as a logging-only default for when no host is set.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.util.Log;

public interface ModuleCallback {

    void onModuleActionAsked(Uri moduleUri);

    static final class Fallback implements ModuleCallback {

        public static final ModuleCallback INSTANCE = new Fallback();

        @Override
        public void onModuleActionAsked(Uri moduleUri) {
            Log.w("ModuleCallback", "Fallback: onModuleActionAsked()");
        }
    }
}
