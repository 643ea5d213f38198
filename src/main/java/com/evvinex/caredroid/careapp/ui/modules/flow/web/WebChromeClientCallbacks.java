/*
 * Has no abstract methods: progress events do nothing by default, and console messages are left
 * unconsumed.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;

/**
 * The WebChromeClient events a {@link WebFlowClientRouter} hands to each registered listener; a
 * listener overrides only the events it cares about.
 */
public abstract class WebChromeClientCallbacks {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /** True when the listener consumed the message. */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Because the default is false, a listener that does not override this method consumes no
        // message.
        return false;
    }
}
