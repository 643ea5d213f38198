/*
 * Connects a TrackingPrintFragment to views found under a source view, writing each required view
 * into a fragment field, and later clears those fields. The constructor does every lookup in one
 * pass. Unbind can succeed only once, after which the fragment no longer holds the views.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public final class TrackingPrintFragment_ViewBinding implements Unbinder {
  public TrackingPrintFragment target;

  public TrackingPrintFragment_ViewBinding(TrackingPrintFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, and the quoted
    // text names the field in that error.
    target.printContainer = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_container, "field 'printContainer'", LinearLayout.class);
    target.printFirstText = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_first_text, "field 'printFirstText'", TextView.class);
    target.heading = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_heading, "field 'heading'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_scroll_view, "field 'scrollView'", ScrollView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_toolbar, "field 'toolbar'", Toolbar.class);
    // The graph view is only required to be present; it is not kept on the fragment.
    Utils.findRequiredViewAsType(source, R.id.module_tracking_print_graph, "field 'graphContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TrackingPrintFragment target = this.target;
    // A second unbind fails here, so the fields are nulled at most once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.printContainer = null;
    target.printFirstText = null;
    target.heading = null;
    target.scrollView = null;
    target.toolbar = null;
  }
}
