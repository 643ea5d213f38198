/*
 * Binds a CommunityCategoryViewerFragment to its topic-list layout. The constructor fills the
 * recycler view, toolbar, floating button, swipe refresh and progress bar fields, and sends the
 * button's clicks to onAddTopicClicked. unbind clears those fields and detaches the listener, and
 * it may run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.walmart.caredroid.R;

public final class CommunityCategoryViewerFragment_ViewBinding implements Unbinder {
  public CommunityCategoryViewerFragment target;

  /**
   * Keeps a reference to the floating button so that unbind can remove its click listener after
   * the target has been detached.
   */
  public View view7f0a0445;

  public CommunityCategoryViewerFragment_ViewBinding(
      final CommunityCategoryViewerFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.module_community_topics_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_topics_toolbar, "field 'toolbar'", Toolbar.class);
    // The button is first found as a plain View, so the same instance can be cast into
    // newTopicButton and also receive the listener.
    view = Utils.findRequiredView(source, R.id.module_community_topics_fab, "field 'newTopicButton' and method 'onAddTopicClicked'");
    target.newTopicButton = Utils.castView(view, R.id.module_community_topics_fab, "field 'newTopicButton'", FloatingActionButton.class);
    view7f0a0445 = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a fast double
    // tap calls onAddTopicClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddTopicClicked();
      }
    });
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_community_topics_swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayoutExt.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.module_community_topics_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CommunityCategoryViewerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.newTopicButton = null;
    target.swipeRefresh = null;
    target.progressBar = null;

    // The anonymous listener captures target, so leaving it set would keep the fragment reachable
    // from the view after unbind.
    view7f0a0445.setOnClickListener(null);
    view7f0a0445 = null;
  }
}
