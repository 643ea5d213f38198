/*
 * Binds TrackingRemindersViewFragment to its inflated layout. It fills the avatar and title fields
 * and attaches debounced click listeners to the skip, snooze and record buttons, and all three end
 * in closeFragment. unbind reverses this exactly once, clearing the fragment's fields and
 * detaching the listeners.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.ContextUtils;
import com.walmart.caredroid.R;

public class TrackingRemindersViewFragment_ViewBinding implements Unbinder {

    /**
     * unbind sets this to null, which is how a second unbind is detected.
     */
    public TrackingRemindersViewFragment target;

    public View skipButtonView;
    public View snoozeButtonView;
    public View recordButtonView;

    /**
     * The required lookups throw when the layout lacks an id or has the wrong view type, so a
     * layout change shows up at binding time.
     */
    public TrackingRemindersViewFragment_ViewBinding(final TrackingRemindersViewFragment target, View source) {
        this.target = target;
        // assign view resources.
        target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.module_tracking_reminders_view_avatar, "field 'mAvatarView'", AvatarCircleView.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_tracking_reminders_view_title, "field 'mTitleView'", TextView.class);
        // binding actions listener.
        this.skipButtonView = Utils.findRequiredView(source, R.id.module_tracking_reminders_view_skip_bton, "method 'onSkipButtonClickAsked'");
        // Skip records nothing: it only closes, and closeFragment cancels the alarm.
        this.skipButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeFragment();
            }
        });
        this.snoozeButtonView = Utils.findRequiredView(source, R.id.module_tracking_reminders_view_snooze_bton, "method 'onSnoozeButtonClickAsked'");
        this.snoozeButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Snoozing the reminder alarm, then closing.
                Alarm alarm = Alarm.deserialize(ModuleUri.getStringArgument(target.getUri(), TrackingRemindersViewFragment.KEY_LOCAL_NOTIFICATION_ALARM));
                // The snooze intent is built from an alarm rebuilt from the URI and handed to
                // AlertService before closeFragment runs; closeFragment then deserializes its own
                // copy of the alarm and cancels it.
                ContextUtils.startService(target.getActivity(), AlertService.buildSnoozeIntent(target.getActivity(), alarm));
                target.closeFragment();
            }
        });
        this.recordButtonView = Utils.findRequiredView(source, R.id.module_tracking_reminders_view_record_bton, "method 'onRecordButtonClickAsked'");
        this.recordButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The form is read at click time rather than captured when binding, so the click
                // sees whatever onCreateView stored. If the save fails, the screen and its alarm
                // stay in place.
                TrackingEditFragment editFragment = target.mTrackingEditFragment;
                // Closing only once the user's records were saved.
                if (editFragment != null && editFragment.saveSamplesAndReminders()) {
                    target.closeFragment();
                }
            }
        });
    }

    @Override
    public void unbind() {
        TrackingRemindersViewFragment target = this.target;
        // A second unbind throws instead of clearing views that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // views
        target.mAvatarView = null;
        target.mTitleView = null;
        // listeners
        this.skipButtonView.setOnClickListener(null);
        this.skipButtonView = null;
        this.snoozeButtonView.setOnClickListener(null);
        this.snoozeButtonView = null;
        this.recordButtonView.setOnClickListener(null);
        this.recordButtonView = null;
    }
}
