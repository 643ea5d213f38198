/*
 * Binds a CommunityCategoryGroupFragment to the same topic-list view ids that the viewer binding
 * uses: recycler view, toolbar, floating button, swipe refresh and progress bar. Unlike that
 * binding, it attaches no click listener, so any button behaviour is left to the fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.walmart.caredroid.R;

public final class CommunityCategoryGroupFragment_ViewBinding implements Unbinder {
  public CommunityCategoryGroupFragment target;

  public CommunityCategoryGroupFragment_ViewBinding(CommunityCategoryGroupFragment target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.module_community_topics_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_topics_toolbar, "field 'toolbar'", Toolbar.class);
    // Each lookup throws if its id is missing from source or if the view is not of the given
    // class.
    target.newTopicButton = Utils.findRequiredViewAsType(source, R.id.module_community_topics_fab, "field 'newTopicButton'", FloatingActionButton.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_community_topics_swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayoutExt.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.module_community_topics_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CommunityCategoryGroupFragment target = this.target;
    // Guards against a second unbind. The target reference is dropped before its view fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.newTopicButton = null;
    target.swipeRefresh = null;
    target.progressBar = null;
  }
}
