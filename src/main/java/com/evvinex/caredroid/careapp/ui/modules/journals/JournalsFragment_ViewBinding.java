/*
 * Binds the fragment's toolbar, list, quick-return layout and refresh layout from the root view,
 * and nulls them again on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class JournalsFragment_ViewBinding implements Unbinder {
  public JournalsFragment target;

  @UiThread
  public JournalsFragment_ViewBinding(JournalsFragment target, View source) {
    this.target = target;

    // Throws if a view is missing or has the wrong type, naming the field in the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_journal_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mJournalsList = Utils.findRequiredViewAsType(source, R.id.module_journal_list, "field 'mJournalsList'", ListView.class);
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_journal_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_journal_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JournalsFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulled fields make the fragment's sync handler return early after unbinding.
    target.mToolbar = null;
    target.mJournalsList = null;
    target.mQuickReturnLayout = null;
    target.mSwipeRefreshLayout = null;
  }
}
