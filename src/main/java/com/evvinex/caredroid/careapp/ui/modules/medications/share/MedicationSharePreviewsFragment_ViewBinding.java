/*
 * Binds the fragment's annotated view fields to views found in the inflated layout and wires grid
 * item clicks to onPreviewClickAsked. The constructor looks up each required view by id, casts it
 * to the field's type and stores it on the target. unbind reverses this once by clearing the
 * fields and the click listener, and throws if called a second time.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class MedicationSharePreviewsFragment_ViewBinding implements Unbinder
{
  public MedicationSharePreviewsFragment target;

  /**
   * Kept so unbind can remove the click listener after the target's grid field has been cleared.
   */
  public View previewsListView;

  public MedicationSharePreviewsFragment_ViewBinding(final MedicationSharePreviewsFragment target, View source)
  {
    this.target = target;

    View view;
    // A required lookup fails with an error naming the field and method if the id is absent, so
    // the layout must contain the grid.
    view = Utils.findRequiredView(source, R.id.module_medications_share_previews_list, "field 'mPreviewsView' and method 'onPreviewClickAsked'");
    target.mPreviewsView = Utils.castView(view, R.id.module_medications_share_previews_list, "field 'mPreviewsView'", GridView.class);
    previewsListView = view;
    ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
      {
        // Only the position is forwarded; the fragment looks the preview up in its adapter list.
        target.onPreviewClickAsked(position);
      }
    });
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.mNoContent = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_no_content, "field 'mNoContent'", ViewGroup.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mNoContentSwitcher = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_content_switcher, "field 'mNoContentSwitcher'", FrameLayout.class);
  }

  @Override
  public void unbind()
  {
    MedicationSharePreviewsFragment target = this.target;
    // Clearing target first makes a second call fail here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreviewsView = null;
    target.mSwipeRefreshLayout = null;
    target.mNoContent = null;
    target.mToolbar = null;
    target.mNoContentSwitcher = null;

    ((AdapterView<?>)previewsListView).setOnItemClickListener(null);
    previewsListView = null;
  }
}
