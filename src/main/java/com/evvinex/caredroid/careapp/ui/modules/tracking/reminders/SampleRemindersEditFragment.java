/*
 * Edits the reminders of one tracker type for one person, working on an edit cache of
 * reminder-to-State entries. onCreate reads the person id and tracker from the fragment URI, and
 * fillCache loads that person's non-deleted reminders of the tracker's type as UNCHANGED. When
 * there are none and network editing is allowed, fillCache instead seeds a default reminder from
 * the arguments as CREATED. resolveRemindersModifications writes the inserts, edits and soft
 * deletes from the cache, logs an analytics event for each write, and notifies content changes
 * once at the end. ensureAction and resolveColorFromAction both depend on
 * UiUtils.allowNetworkEdition, which blocks actions with a toast and greys their colour when
 * editing is not allowed.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.walmart.caredroid.R;

import java.util.List;
import java.util.Map;
import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Represent edit reminders fragment for sample tracking, allow user to edit his reminders
 */
public class SampleRemindersEditFragment extends BaseRemindersEditFragment
{

    //region Constants
    public static final String TAG = SampleRemindersEditFragment.class.getSimpleName();

    // Argument key of a default reminder
    public static final String KEY_DEFAULT_REMINDER = Authorities.createKeyConst(TAG, "defReminder");
    //endregion

    //region Members
    public long mPersonId;
    /**
     * Resolved from the URI entity id in onCreate; fillCache loads nothing while it is null.
     */
    public Tracker mTracker;
    //endregion

    //region Modifications
    @SneakyThrows
    public boolean resolveRemindersModifications (boolean validateBeforeResolve)
    {
        boolean hasChanges = false;
        if (mRemindersLoader != null)
        {
            SampleRemindersEdit cache = (SampleRemindersEdit) mRemindersLoader.mEditCache;
            // An empty cache returns false without touching the database.
            if (cache.isEmpty())
            {
                return false;
            }

            if (validateBeforeResolve)
            {
                // The cache is consolidated before saving only when asked; the hosting
                // TrackingRemindersEditFragment always passes true.
                cache.consolidate();
            }

            // Save modifications if any
            Content content = Content.get();
            SampleReminderDao dao = (SampleReminderDao) content.getSyncableDao(SampleReminder.class, false);
            for (Map.Entry<SampleReminder, State> entry : cache.entrySet())
            {
                SampleReminder reminder = entry.getKey();
                State state = entry.getValue();

                // The cases match State.Operation by ordinal, so reordering that enum would change
                // which branch runs.
                switch (state.getOperation().ordinal())
                {
                    case 1:
                        reminder.setIsNew(true);
                        reminder.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
                        // Both inserts and edits restart the reminder at the start of today in the
                        // person's time zone, taken from the loader's person settings.
                        reminder.setStartsAt(DateUtils.getServerDateTimeAtStartOfDay(mRemindersLoader.mPersonSettings.getTimeZone()));
                        dao.createOrUpdate(reminder);
                        trackUpdate("Item added");
                    break;
                    case 2:
                        reminder.setIsDirty(true);
                        reminder.setStartsAt(DateUtils.getServerDateTimeAtStartOfDay(mRemindersLoader.mPersonSettings.getTimeZone()));
                        dao.createOrUpdate(reminder);
                        trackUpdate("Item edited");
                    break;
                    case 3:
                        // Mark as deleted and no longer draft
                        UpdateBuilder<SampleReminder, Long> b = dao.updateBuilder();
                        b.updateColumnValue("is_draft", false);
                        b.updateColumnValue("is_deleted", true)
                                .where().idEq(dao, reminder);
                        b.update();
                        trackUpdate("Item removed");
                    break;
                    default:
                        // Any other operation, such as an unchanged entry, skips the write and
                        // does not set hasChanges.
                        continue;
                }
                hasChanges = true;
            }

            // Notify content changes
            if (hasChanges)
            {
                // Content changes are announced once after the loop, and only when at least one
                // write happened.
                dao = (SampleReminderDao) content.getSyncableDao(SampleReminder.class, true);
                dao.notifyContentChanges();
            }
        }
        return hasChanges;
    }
    //endregion

    //region Loader callback
    @Override
    public BaseRemindersEdit createCache ()
    {
        return new SampleRemindersEdit();
    }

    @Override
    public Reminder createReminder ()
    {
        SampleReminder reminder = SampleReminder.create(mPersonId);
        reminder.setType(mTracker.mType);
        return reminder;
    }

    @Override
    public boolean ensureAction (final BaseRemindersEdit cache, final Action action)
    {
        boolean canPerform = true;
        if (!UiUtils.allowNetworkEdition())
        {
            CareDroidToast.showText(getActivity(),
                    R.string.module_tracking_sample_reminders_edit_no_network,
                    CareDroidToast.Style.ALERT);
            canPerform = false;
        }
        return canPerform;
    }

    @Override
    @SneakyThrows
    public void fillCache (final BaseRemindersEdit cache)
    {
        SampleRemindersEdit editCache = (SampleRemindersEdit) cache;
        // The cache is cleared first so that a refill does not keep entries from an earlier load.
        editCache.clear();

        Tracker tracker = mTracker;
        if (tracker != null)
        {
            SampleReminderDao dao = (SampleReminderDao) mContent.getBaseDao(SampleReminder.class);
            Where<SampleReminder, Long> where = dao.queryBuilder().where();
            List<SampleReminder> reminders = where.eq("person_local_id", mPersonId)
                    .and().eq("type", tracker.mType)
                    .and().eq("is_deleted", false)
                    .query();
            if (reminders == null || reminders.isEmpty())
            {
                if (UiUtils.allowNetworkEdition())
                {
                    // A default reminder passed under KEY_DEFAULT_REMINDER is cached as CREATED,
                    // so saving inserts it as a new reminder.
                    SampleReminder reminder = getArguments().getParcelable(KEY_DEFAULT_REMINDER);
                    if (reminder != null)
                    {
                        editCache.put(reminder, new State(State.Operation.CREATED));
                    }
                }
                return;
            }

            for (SampleReminder reminder : reminders)
            {
                // Existing reminders start as UNCHANGED, so they are written only after the user
                // edits or removes them.
                editCache.put(reminder, new State(State.Operation.UNCHANGED));
            }
        }
    }

    @Override
    public int resolveColorFromAction (Context context, BaseRemindersEdit cache, Action action)
    {
        // The colour stays 0 if editing is allowed but the action's ordinal falls outside 0 to 3.
        int color = 0;
        if (UiUtils.allowNetworkEdition())
        {
            switch (action.ordinal())
            {
                case 0:
                    color = CareDroidTheme.getInstance().getColorSecondary();
                    break;
                case 1:
                case 2:
                case 3:
                    color = CareDroidTheme.getInstance().getColorPrimary();
                    break;
            }
        }
        else
        {
            // When network editing is not allowed, every action gets the same muted surface
            // colour.
            color = context.getResources().getColor(R.color.color_on_surface_variant);
        }
        return color;
    }
    //endregion

    //region Fragment interface
    @Override
    public void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPersonId = ModuleUri.getPersonId(getUri());
        mTracker = TrackingRegistry.getInstance().getTracker(ModuleUri.getEntityIdString(getUri()));
    }
    //endregion

    //region Creation
    public static SampleRemindersEditFragment newInstance (@NonNull final Uri uri)
    {
        SampleRemindersEditFragment fragment = new SampleRemindersEditFragment();
        BaseFragment.setupInstance(fragment, uri, true);
        return fragment;
    }
    //endregion

    //region Internals
    public final void trackUpdate (String operation)
    {
        // Each event carries the tracker's analytics code and the URI source, and is logged under
        // "Tracking reminder" with the operation label passed in.
        JSONObject properties = new JSONObject();
        Analytics.getInstance().put(properties, "Tracker code", mTracker.mAnalyticsCode);
        Analytics.getInstance().put(properties, "Source", ModuleUri.getSource(getUri()));
        Analytics.getInstance().trackModuleEvent(operation, "Tracking reminder", properties);
    }
    //endregion

}
