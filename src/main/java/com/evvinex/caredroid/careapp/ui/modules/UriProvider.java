package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;

/**
 * Provides a Uri
 */
public interface UriProvider {
    /**
     * The returned uri may be null; no annotation here rules it out.
     */
    public Uri getUri();
}
