/*
 * Binds a WebFlowFragment's swipe-refresh layout, WebView and toolbar from an inflated view by id,
 * and clears those fields again on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class WebFlowFragment_ViewBinding implements Unbinder {
  public WebFlowFragment target;

  public WebFlowFragment_ViewBinding(WebFlowFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the message
    // names the field.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_offer_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.module_offer_webview, "field 'mWebView'", WebView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_offer_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    WebFlowFragment target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mWebView = null;
    target.mToolbar = null;
  }
}
