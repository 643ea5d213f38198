/*
 * Binds a CommunityCategoryViewFragment to its layout. The constructor finds the toolbar and card
 * anchor in the source view and reads the guidelines title and guidelines URL strings from
 * resources. unbind later releases the two views.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.walmart.caredroid.R;

public final class CommunityCategoryViewFragment_ViewBinding implements Unbinder {
  public CommunityCategoryViewFragment target;

  public CommunityCategoryViewFragment_ViewBinding(CommunityCategoryViewFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type,
    // so the layout must keep both ids with these view classes.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_toolbar, "field 'toolbar'", AppToolbar.class);
    target.cardAnchor = Utils.findRequiredViewAsType(source, R.id.module_community_card_anchor, "field 'cardAnchor'", FrameLayout.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.guidelinesTitle = res.getString(R.string.module_community_guidelines);
    target.guidelinesUrl = res.getString(R.string.module_community_guidelines_url);
  }

  @Override
  public void unbind() {
    CommunityCategoryViewFragment target = this.target;
    // A second unbind throws. Only the two view fields are cleared; the resource strings stay on
    // the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.cardAnchor = null;
  }
}
