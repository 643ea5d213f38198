/*
 * Binds NotesFragment's views from its layout and wires the grid's item clicks. The constructor
 * looks up each required view, casts it into the matching fragment field, and installs click and
 * long-click listeners that read the tapped row from the fragment's adapter. unbind clears those
 * fields and listeners; it works once, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class NotesFragment_ViewBinding implements Unbinder {
  public NotesFragment target;

  /**
   * Kept so that unbind can remove the listeners after the fragment's own mNotesGrid field is
   * cleared.
   */
  public View notesGridView;

  @UiThread
  public NotesFragment_ViewBinding(final NotesFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.module_note_toolbar, "field 'mToolbar'");
    target.mToolbar = Utils.castView(view, R.id.module_note_toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.module_note_list, "field 'mNotesGrid', method 'onNoteGridItemClicked', and method 'OnNoteGridItemLongClicked'");
    target.mNotesGrid = Utils.castView(view, R.id.module_note_list, "field 'mNotesGrid'", GridView.class);
    notesGridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        // getItem returns null past the end of the rows, so tapping a position with no row does
        // nothing.
        ExpandedNote item = target.mNotesAdapter.getItem(position);
        if (item != null) {
          BaseCachedModel note = item.mParent;
          if (note != null) {
            // A tap asks the fragment's callback to open the viewer for this note's local id under
            // the person's notes.
            target.mCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                .forPerson(target.getUri()).on("notes").withId(note.getLocalId()).build());
          }
        }
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        ExpandedNote item = target.mNotesAdapter.getItem(position);
        if (item != null) {
          BaseCachedModel note = item.mParent;
          if (note != null) {
            // A long press starts a NoteActionMode with a result URI for this note, and the
            // fragment is passed in as well.
            target.startActionMode(new NoteActionMode(target.getActivity(),
                ModuleUri.performResult().forPerson(target.getUri()).on("notes")
                    .withId(note.getLocalId()).build(), target));
          }
        }
        // Always reports the long press as handled, even when no row was found.
        return true;
      }
    });
    view = Utils.findRequiredView(source, R.id.module_note_no_content, "field 'mNoContent'");
    target.mNoContent = Utils.castView(view, R.id.module_note_no_content, "field 'mNoContent'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.module_note_quick_return, "field 'mQuickReturnLayout'");
    target.mQuickReturnLayout = Utils.castView(view, R.id.module_note_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    view = Utils.findRequiredView(source, R.id.module_note_swipe_refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = Utils.castView(view, R.id.module_note_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotesFragment target = this.target;
    // target is cleared on the first call, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mNotesGrid = null;
    target.mNoContent = null;
    target.mQuickReturnLayout = null;
    target.mSwipeRefreshLayout = null;

    ((AdapterView<?>) notesGridView).setOnItemClickListener(null);
    ((AdapterView<?>) notesGridView).setOnItemLongClickListener(null);
    notesGridView = null;
  }
}
