/*
 * Finds the web view screen's swipe layout, WebView and toolbar in the inflated layout and stores
 * them in the fragment, then clears them again in unbind(). No listeners are set here.
 */
package com.evvinex.caredroid.careapp.ui.modules.webview;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class WebViewFragment_ViewBinding implements Unbinder {
    public WebViewFragment target;

    public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view has another type.
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_webview_swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayoutExt.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.module_webview, "field 'mWebView'", WebView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_webview_toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        WebViewFragment target = this.target;
        // Calling unbind() a second time throws, because the first call nulls target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mSwipeRefresh = null;
        target.mWebView = null;
        target.mToolbar = null;
    }
}
