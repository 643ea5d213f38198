/*
 * Binds the reminders edit fragment's root, container and add-reminder text views, and turns a
 * click on the add text into a new daily reminder. The click handler asks the fragment's
 * ensureAction to allow CREATE_TIME. It then picks the first hour from
 * BaseRemindersEdit.REMIND_AT_HOURS_BASED that no reminder in the edit cache uses, records the
 * reminder there as CREATED, and builds, binds and appends its view. unbind clears each field set
 * here and detaches the listener, and it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.walmart.caredroid.R;

import java.util.Iterator;
import java.util.Map;

public class BaseRemindersEditFragment_ViewBinding implements Unbinder {
  public BaseRemindersEditFragment target;
  /**
   * Keeps the view that got the click listener so unbind can remove that listener.
   */
  public View view7f0a0302;

  
  public BaseRemindersEditFragment_ViewBinding(final BaseRemindersEditFragment target, View source) {
    this.target = target;

    View view;
    target.mRootView = (LinearLayout)Utils.findRequiredViewAsType(source, R.id.module_reminders_edit_root, "field 'mRootView'", LinearLayout.class);
    target.mContainer = (LinearLayout)Utils.findRequiredViewAsType(source, R.id.module_reminders_edit_container, "field 'mContainer'", LinearLayout.class);
    // The view is looked up once and used both as mAddView and as the click target; the quoted
    // text only feeds the exception thrown when the view is missing.
    view = Utils.findRequiredView(source, R.id.list_item_reminder_edit_add_text, "field 'mAddView' and method 'onAddReminderClicked'");
    target.mAddView = (TextView)Utils.castView(view, R.id.list_item_reminder_edit_add_text, "field 'mAddView'", TextView.class);
    view7f0a0302 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        BaseRemindersEdit editCache = target.mRemindersLoader.mEditCache;
        // When ensureAction returns false, the click does nothing.
        if (target.ensureAction(editCache, BaseRemindersEditFragment.Action.CREATE_TIME)) {
          Reminder reminder = target.createReminder();
          reminder.setRRule("FREQ=DAILY");
          // Take the first hour-based time that no reminder uses yet
          String remindAt = null;
          for (int hour : BaseRemindersEdit.REMIND_AT_HOURS_BASED) {
            remindAt = BaseRemindersEdit.format(hour);
            boolean taken = false;
            if (editCache.size() > 0) {
              Iterator iterator = editCache.entrySet().iterator();
              while (iterator.hasNext()) {
                // Compares against each cached reminder's time; TextUtils.equals treats two nulls
                // as equal.
                if (TextUtils.equals(((Reminder) ((Map.Entry) iterator.next()).getKey()).getRemindAt(), remindAt)) {
                  taken = true;
                  break;
                }
              }
            }
            if (!taken) {
              break;
            }
          }
          // If every hour is taken, the loop ends holding the last hour's value, so this fallback
          // is reached only when the hour list is empty or format yields an empty string.
          reminder.setRemindAt(TextUtils.isEmpty(remindAt) ? BaseRemindersEdit.format(BaseRemindersEdit.DEFAULT_REMIND_AT_VALUES[0]) : remindAt);
          // The reminder goes into the cache before its view is created and bound, and the view is
          // appended last, at the end of mContainer.
          editCache.put(reminder, new State(State.Operation.CREATED));
          View reminderView = target.newReminderView(target.mContainer, editCache, reminder);
          target.bindReminderView(reminderView, reminder, editCache);
          target.mContainer.addView(reminderView);
        }
      }
    });
  }

  
  @Override
  public void unbind() {
    BaseRemindersEditFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    target.mRootView = null;
    target.mContainer = null;
    target.mAddView = null;
    // Removes the listener, whose anonymous class holds the fragment.
    view7f0a0302.setOnClickListener(null);
    view7f0a0302 = null;
  }
}
