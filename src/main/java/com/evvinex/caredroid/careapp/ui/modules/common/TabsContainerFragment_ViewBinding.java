/*
 * Butterknife binder that sets the tab layout field of TabsContainerFragment from the inflated
 * view and clears it in unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.tabs.ComponentTabLayout;
import com.walmart.caredroid.R;

public class TabsContainerFragment_ViewBinding implements Unbinder {
  public TabsContainerFragment target;

  public TabsContainerFragment_ViewBinding(TabsContainerFragment target, View source) {
    this.target = target;

    // Fails if the tab layout view is missing or has a different type.
    target.mViewPagerTabs = Utils.findRequiredViewAsType(source, R.id.module_base_tabs_pager_tabs_container, "field 'mViewPagerTabs'", ComponentTabLayout.class);
  }

  @Override
  public void unbind() {
    TabsContainerFragment target = this.target;
    // Calling unbind twice fails here, because target was cleared by the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mViewPagerTabs = null;
  }
}
