/*
 * Binds InsuranceFragment's views and wires the plan list's click handlers. The constructor looks
 * up each required view by id, stores it in the fragment, and keeps the list view so its listeners
 * can be removed later. A tap opens the viewer for the plan at that position. A long press starts
 * a delete action mode for that plan. unbind clears the fragment's view fields and the listeners,
 * and it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class InsuranceFragment_ViewBinding implements Unbinder {
  /**
   * Set back to null in unbind, which is how a second unbind is detected.
   */
  public InsuranceFragment target;

  /**
   * The list view is kept separately because unbind has already cleared the fragment's field
   * before it removes the listeners.
   */
  public View mListView;

  public InsuranceFragment_ViewBinding(InsuranceFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_insurance_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_insurance_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    View view = Utils.findRequiredView(source, R.id.module_insurance_list, "field 'mInsuranceCardsList', method 'onInsuranceCardClickAsked', and method 'onInsuranceCardLongClickAsked'");
    target.mInsuranceCardsList = Utils.castView(view, R.id.module_insurance_list, "field 'mInsuranceCardsList'", ListView.class);
    mListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Positions 0 and 1 both map to adapter item 0, and position 3 maps to item 2, so tapping
        // the header row opens the first plan.
        InsuranceFragment fragment = target;
        // The list has a header row, so positions past it are shifted by one
        BaseCachedModel item = (InsurancePlan) fragment.mInsurancePlansAdapter.getItem(position != 0 ? position - 1 : position);
        // A null item does nothing. A non-null item opens the insurance viewer for that plan's
        // local id.
        if (item != null) {
          fragment.mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(fragment.getUri())
              .on("insurance").withId(item.getLocalId()).build());
        }
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        InsuranceFragment fragment = target;
        // Uses the same position mapping as a tap: position 2 gives adapter item 1.
        InsurancePlan item = (InsurancePlan) fragment.mInsurancePlansAdapter.getItem(position != 0 ? position - 1 : position);
        boolean handled = false;
        if (item != null) {
          // The fragment is passed as the callback, so the delete action's navigation requests go
          // through InsuranceFragment.onModuleActionAsked.
          fragment.startActionMode(new InsurancePlanActionMode(fragment.getActivity(),
              ModuleUri.performResult().forPerson(fragment.getUri()).on("insurance")
                  .withId(item.getLocalId()).build(), target, item));
          handled = true;
        }
        // Returns false when no plan is found, leaving the long press unconsumed.
        return handled;
      }
    });
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_insurance_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
  }

  @Override
  public void unbind() {
    InsuranceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // target is cleared before the fields are reset, so a concurrent or repeated unbind fails fast
    // at the check above.
    this.target = null;

    target.mToolbar = null;
    target.mSwipeRefreshLayout = null;
    target.mInsuranceCardsList = null;
    target.mQuickReturnLayout = null;

    ((AdapterView<?>) mListView).setOnItemClickListener(null);
    ((AdapterView<?>) mListView).setOnItemLongClickListener(null);
    mListView = null;

  }
}
