/*
 * Binds the inbox fragment's views and list listeners. The constructor finds the conversation list
 * and swipe layout in source and stores them on the fragment. It also attaches a click listener
 * that opens the tapped conversation's messages, and a long-click listener that starts
 * InboxConversationsActionMode for it. unbind clears the fields and both listeners, and throws if
 * the bindings were already cleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class InboxConversationsFragment_ViewBinding implements Unbinder {
  public InboxConversationsFragment target;

  /**
   * Keeps the list view so unbind can remove its listeners after the fragment field has been
   * nulled.
   */
  public View view7f0a04f7;

  @UiThread
  public InboxConversationsFragment_ViewBinding(final InboxConversationsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.module_inbox_conversations_list, "field 'mInboxList', method 'onConversationClickAsked', and method 'onConversationLongClickAsked'");
    target.mInboxList = Utils.castView(view, R.id.module_inbox_conversations_list, "field 'mInboxList'", DelegateNonScrollEventListView.class);
    view7f0a04f7 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // list positions are shifted by one against the adapter
        final ExpandedConversation item = (ExpandedConversation) target.mAdapter.getItem(p2 > 0 ? p2 - 1 : 0);
        // List positions 0 and 1 both map to adapter item 0, and a position past the end gives
        // null, so nothing opens. The viewer uri points at inbox_messages under the conversation's
        // local id.
        if (item != null) {
          target.mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(target.getUri())
              .on("inbox").withId(item.mConversation.getLocalId()).on("inbox_messages").build());
        }
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        final ExpandedConversation item = (ExpandedConversation) target.mAdapter.getItem(p2 > 0 ? p2 - 1 : 0);
        // Returning false leaves the long press unconsumed when no item is found; otherwise it is
        // consumed after the action mode starts with a result uri for the conversation and the
        // fragment as callback.
        if (item == null) {
          return false;
        }
        target.startActionMode(new InboxConversationsActionMode(target.getActivity(),
            ModuleUri.performResult().forPerson(target.getUri()).on("inbox")
                .withId(item.mConversation.getLocalId()).build(), target));
        return true;
      }
    });
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_inbox_conversations_swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayoutExt.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InboxConversationsFragment target = this.target;
    // A second call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInboxList = null;
    target.mSwipeRefresh = null;

    ((AdapterView<?>) view7f0a04f7).setOnItemClickListener(null);
    ((AdapterView<?>) view7f0a04f7).setOnItemLongClickListener(null);
    view7f0a04f7 = null;
  }
}
