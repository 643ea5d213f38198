/*
 * Shows one calendar event read-only, loading it by the entity id in the fragment URI and filling
 * the title, date range, repeat rule, location, description, assignee and alert rows when the
 * loader delivers a cursor. Toolbar actions and the back button become module action URIs sent to
 * a ModuleCallback taken from the parent fragment, so the host carries out edit, delete and close.
 * Sync bus events restart the loader, and deleting the shown event closes the viewer. An analytics
 * token kept across state saves tags the item-viewed event. After each load a focus accessibility
 * event reads out the when, where and description text.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.CalendarEventsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.ExpandableTextView;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.AvatarView;
import com.evvinex.caredroid.careapp.ui.view.ListenableURLSpan;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.StringExt;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.List;
import java.util.regex.Pattern;

/**
 * View module calendar viewer fragment.
 */
public class CalendarViewerFragment extends CalendarDeleteManagerFragment implements LoaderManager.LoaderCallbacks {

    /** DEBUG**/
    public static final String TAG = CalendarViewerFragment.class.getSimpleName();

    /** Loader id constant. */
    public static final int EVENT_LOADER_ID = Authorities.createLoaderId(TAG, "eventLoaderId");

    /**
     * Bundle key under which onSaveInstanceState stores mAnalyticToken and onCreate reads it back.
     */
    public static final String KEY_ANALYTICS_TOKEN = Authorities.createKeyConst(TAG, "analyticsToken");

    @BindView(R.id.module_calendar_viewer_toolbar)
    public Toolbar mToolbar;
    /**
     * Starts as the fallback and is set again in onCreate, which also falls back when the parent
     * is null, so later code calls it without a null check.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Event restored from the loader cursor; null until the first successful load, which is why
     * closeViewer checks it before asking whether it is a refill reminder.
     */
    public CalendarEvent mEvent;
    public View mHeadlines;
    public View mAssignRoot;
    public View mAlertRoot;
    public TextView mAlert1;
    public TextView mAlert2;
    public TextView mRepeat;
    public TextView mWhenDateTime;
    public TextView mWhere;
    public ExpandableTextView mDesc;
    public View mView;
    public ListenableURLSpan.Listener mPhoneClickListener;

    /**
     * Passed as the track-once key of the item-viewed analytics event, so every reload of this
     * instance, and a state-restored instance, sends the same key.
     */
    public String mAnalyticToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Throws ClassCastException if the parent fragment does not implement ModuleCallback; a
        // null parent falls through to the fallback below.
        mCallback = (ModuleCallback) mParentFragment;
        if (mCallback == null) {
            mCallback = ModuleCallback.Fallback.INSTANCE;
        }

        // setRetainInstance keeps this object across configuration changes, so an existing token
        // is kept; only a new instance creates one, from the current UTC time or from the saved
        // state when there is one.
        if (TextUtils.isEmpty(mAnalyticToken))
            {
            mAnalyticToken = DateUtils.getTimeNowUTCStr();
            if (savedInstanceState != null)
                {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
                }
            }

        // Listener handed to the URL spans of the description; it is attached only after mEvent is
        // set in onLoadFinished, which is why onClick reads mEvent without a null check.
        mPhoneClickListener = new ListenableURLSpan.Listener()
        {
            @Override
            public boolean onClick(String url)
            {
                // Only tel: links are tracked, and only when the event has a partner or a
                // prepopulated content tag; a tel: link in an event with neither records nothing.
                // Either way the method returns false.
                if (url.startsWith("tel:"))
                    {
                    final String partner = mEvent.getPartner();
                    final String prepopulated = mEvent.getPrepopulatedContentTag();
                    if (StringExt.isAnyPresent(partner, prepopulated))
                        {
                        final Analytics analytics = Analytics.getInstance();
                        final AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                        builder.mEvent.mTitle = "Phone call";
                        final AnalyticsProperty properties = new AnalyticsProperty(builder);
                        properties.customProperty("Source", "Calendar event");
                        properties.customProperty("Partner", partner);
                        properties.customProperty("Content tag", prepopulated);
                        analytics.trackEvent(properties.build());
                        }
                    }
                return false;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class inflates the layout named by getLayoutId; mToolbar is used right after,
        // so it must be bound by the time super returns.
        mView = super.onCreateView(inflater, container, savedInstanceState);

        // inflate the options menu
        mToolbar.inflateMenu(R.menu.toolbar_viewer);

        // set up the toolbar navigation
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeViewer();
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // The edit URI takes both the person and the event id from the fragment URI,
                    // and the host performs the edit.
                    case R.id.menu_edit:
                        // do the editing
                        final Uri uri = ModuleUri.performActionEdit().forPerson(getUri()).on("calendar").withId(getUri()).build();
                        mCallback.onModuleActionAsked(uri);
                        return true;
                    case R.id.menu_delete:
                        (new CalendarEventDeleteAction(getActivity(), getUri(), mCallback)).start(CalendarEvent.class);
                        return true;
                    default:
                        return false;
                }
            }
        });

        // These fields are read by onLoadFinished and the accessibility code, so they must be set
        // before any load result arrives, which starting the loader in onActivityCreated ensures.
        mWhenDateTime = (TextView)mView.findViewById(R.id.module_calendar_event_when_datetime);
        mWhere = (TextView)mView.findViewById(R.id.module_calendar_day_where);
        mDesc = (ExpandableTextView)mView.findViewById(R.id.module_calendar_event_description);
        mRepeat = (TextView)mView.findViewById(R.id.module_calendar_event_when_repeat);
        mHeadlines = mView.findViewById(R.id.module_calendar_event_headline);
        mAssignRoot = mView.findViewById(R.id.module_calendar_edit_assigned_beloved);
        mAlertRoot = mView.findViewById(R.id.module_calendar_event_alerts_root);
        mAlert1 = (TextView)mView.findViewById(R.id.module_calendar_event_alert_1_text);
        mAlert2 = (TextView)mView.findViewById(R.id.module_calendar_event_alert_2_text);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts only after the view exists, because onLoadFinished writes into the
        // fields set in onCreateView.
        mUriLoader.start();
        LoaderManager.getInstance(this).initLoader(EVENT_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super so no result reaches the old view fields; the retained instance
        // outlives its views, and onActivityCreated creates the loader again for the next view.
        LoaderManager.getInstance(this).destroyLoader(EVENT_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_calendar_viewer;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    /**
     * The URI goes into the arguments under KEY_FRAGMENT_URI_ARG for getUri; the retained instance
     * keeps fields such as mAnalyticToken and mEvent across configuration changes.
     */
    public static CalendarViewerFragment newInstance(final Uri uri) {
        CalendarViewerFragment result = new CalendarViewerFragment();
        final Bundle b = new Bundle();
        b.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        result.setArguments(b);
        result.setRetainInstance(true);
        return result;
    }

    @Override
    public boolean onBackButtonPressed() {
        closeViewer();
        return true;
    }

    @Subscribe
    public void onSyncCalendarEventsChanged(CalendarEventsSyncEvent event) {
        // Reloads only after a calendar sync reaching progress 100 with a successful result for
        // the person this viewer belongs to; the everyone view is left to onSyncChanged.
        if ((event.mProgress == 100) && (CareDroidException.isSuccess(event.mResult)))
            {
            if ((event.mLocalId == ModuleUri.getPersonId(getUri())) && !ModuleUri.isEveryone(getUri()))
                {
                LoaderManager.getInstance(this).restartLoader(EVENT_LOADER_ID, null, this);
                }
            }
    }

    @Override
    public void onCalendarEventDeleted(final long eventId)
    {
        // Deleting any other event leaves the viewer open; only the shown event, matched by the
        // entity id in the URI, closes it.
        if (eventId == ModuleUri.getEntityId(getUri()))
            {
            closeViewer();
            }
    }

    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        // In the everyone view there is no single person id to match, so any sync reaching
        // progress 100 with success reloads the event.
        if ((event.mProgress == 100) && (CareDroidException.isSuccess(event.mResult)))
        {
            if ((ModuleUri.isEveryone(getUri())) )
            {
                LoaderManager.getInstance(this).restartLoader(EVENT_LOADER_ID, null, this);
            }
        }

        if (event.isSuccess() && !event.mIsEntityGone) {
            switch (event.mProgress) {
                case 100:
                    break;
            }
        }

    }

    public final void closeViewer() {
        // A refill reminder adds a showNotification result URI for the person; any other event, or
        // none loaded yet, sends null. The close itself is always a cancelled edit addressed to
        // everyone.
        Uri moduleResultUri = null;
        if (mEvent != null && mEvent.isRefillReminder()) {
            moduleResultUri = ModuleUri.performResult("showNotification").forPerson(getUri()).build();
        }
        final ModuleUri closeUri = ModuleUri.performActionEditCloseCancelled();
        closeUri.withModuleResultUri(moduleResultUri);
        mCallback.onModuleActionAsked(closeUri.forEveryone().build());
    }

    /**
     * Appends the trimmed text of the first non-null view, preferring textview, then ". " as a
     * spoken pause; for example "  3 PM  " adds "3 PM" and ". ", while empty or whitespace-only
     * text adds nothing.
     */
    public final void addFieldToAccessibilityEvent(List<CharSequence> text, TextView textview, ExpandableTextView expandable) {
        String str = null;
        if (textview != null) {
            str = textview.getText().toString();
        } else if (expandable != null) {
            str = expandable.getText().toString();
        } else {
            return;
        }

        if (!TextUtils.isEmpty(str)) {
            str = str.trim();
            if (str.length() > 0) {
                text.add(str);
                text.add(". ");
            }
        }
    }

    // ======================= loader callbacks
    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {

        // Any other loader id yields null; the only loader this fragment starts is the event
        // loader, keyed by the URI's entity id.
        Loader result = null;
        if (loaderId == EVENT_LOADER_ID)
        {
            final long id = ModuleUri.getEntityId(getUri());
            result = CalendarEventsQuery.getInstance().createLoader(getBaseActivity(), id);
        }

        return result;

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        LoaderResult results = (LoaderResult)data;
        final int id = loader.getId();

        if (loader.getId() ==  EVENT_LOADER_ID)
            {
            final Cursor cursor = (Cursor) results.mRaw;
            // An empty or closed cursor means no stored row for this event, so the host is asked
            // to close with the default close URI; a missing view or activity only skips
            // rendering.
            if ((cursor != null) && (!cursor.isClosed()) && (cursor.moveToFirst()))
                {
                if (mView != null)
                    {
                    final BaseActivity activity = getBaseActivity();
                    if (activity != null)
                        {
                        // mEvent is replaced on every load, so the delete, close and phone-link
                        // code always see the latest row.
                        mEvent = CalendarEventsQuery.restore(activity, cursor);

                        final Analytics analytics = Analytics.getInstance();
                        final AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
                        event.mEvent.mTrackOnceKey = mAnalyticToken;
                        final AnalyticsProperty properties = event.itemViewed("Calendar event");
                        properties.customProperty("Partner", mEvent.getPartner());
                        properties.customProperty("Content tag", mEvent.getPrepopulatedContentTag());
                        analytics.trackEvent(properties.build());

                        mHeadlines.setBackgroundColor(ViewGroupUtilsApi14.resolveColor(mEvent, getBaseActivity()));
                        mToolbar.setTitle(mEvent.getTitle());

                        // The calendar time zone is used only for the recurrence start date;
                        // formatDateRange without a zone formats in the device default zone.
                        final String tz = Calendars.getTimeZone();
                        final String dateTime = android.text.format.DateUtils.formatDateRange(activity, mEvent.getStartMillis(), mEvent.getEndMillis(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME);
                        mWhenDateTime.setText(dateTime);

                        final String rRule = mEvent.getRRule();
                        String repeatString = null;
                        // Without an rrule repeatString stays null and the repeat row is hidden;
                        // with one, the rule is parsed and given the event start in the calendar
                        // zone before it is turned into text.
                        if (!TextUtils.isEmpty(rRule))
                            {
                            EventRecurrence eRecurrence = new EventRecurrence();
                            eRecurrence.parse(rRule);

                            Time date = new Time(tz);
                            date.set(mEvent.getStartMillis());
                            eRecurrence.startDate = date;
                            repeatString = ViewGroupUtilsApi14.getRepeatString(getBaseActivity(), getResources(), eRecurrence, true);
                            }

                        if (repeatString == null)
                            {
                            mRepeat.setVisibility(View.GONE);
                            }
                        else
                            {
                            mRepeat.setVisibility(View.VISIBLE);
                            mRepeat.setText(repeatString);
                            }

                        final String where = mEvent.getLocation();
                        if (!TextUtils.isEmpty(where))
                        {
                            if (mWhere != null)
                            {
                                mWhere.setVisibility(View.VISIBLE);
                                mWhere.setText(where);
                                // For example, location "12 Main St" gives
                                // geo:0,0?q=12%20Main%20St; the link is added only if some
                                // activity can handle this intent. Auto-link is cleared first, and
                                // the "^.*$" pattern makes the whole location one link behind the
                                // geo prefix.
                                Uri uri = Uri.parse(new StringBuilder().append("geo:0,0?q=").append(Uri.encode(where)).toString());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                if (IntentUtils.isIntentSupported(getActivity(), intent)) {
                                    mWhere.setAutoLinkMask(0);
                                    Linkify.addLinks(mWhere, Pattern.compile("^.*$"), "geo:0,0?q=");
                                }
                            }
                        } else  {
                            mWhere.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(mEvent.getDescription())) {
                            mDesc.setVisibility(View.VISIBLE);
                            mDesc.setText(mEvent.getDescription());
                            // URL spans in the description are replaced by listenable spans so
                            // tel: clicks reach mPhoneClickListener.
                            ListenableURLSpan.replaceUrlSpans(mDesc.getTextView(), mPhoneClickListener);
                        } else {
                            mDesc.setVisibility(View.GONE);
                        }

                        // Used only when there is no assignee: the assigned header and the
                        // needs-volunteer layout then show only if assignment is required.
                        final int visibility = mEvent.isAssignmentRequired()? View.VISIBLE : View.GONE;

                        List<CalendarEvent.ResponsiblePerson> assignees = mEvent.getResponsiblePersonList();

                        // Only the first responsible person is shown; with an assignee the header
                        // always shows and the needs-volunteer layout is hidden, whatever
                        // isAssignmentRequired says.
                        if ((assignees != null) && (assignees.size() > 0))
                            {
                            final CalendarEvent.ResponsiblePerson assignee = assignees.get(0);

                            TextView name = (TextView)mView.findViewById(R.id.list_item_beloved_name);
                            name.setText(assignee.getBestNameOrYou());

                            AvatarView avatarView = (AvatarCircleView)mView.findViewById(R.id.list_item_beloved_avatar);
                            String avatarUrl = assignee.getAvatarSmaller();
                            // Empty or invalid avatar URLs become null before loading; the server
                            // id is passed alongside in every case.
                            if ((TextUtils.isEmpty(avatarUrl)) || (GsonFactory.isInvalidAvatar(avatarUrl)))
                                {
                                avatarUrl = null;
                                }
                            avatarView.load(avatarUrl, assignee.getServerId());

                            mAssignRoot.setVisibility(View.VISIBLE);

                            final int no_vis = View.GONE;
                            ViewUtils.setVisibility(mView, R.id.module_calendar_event_needs_volunteer_layout, no_vis);

                            ViewUtils.setVisibility(mView, R.id.module_calendar_event_assigned_header, View.VISIBLE);
                            }
                        else
                            {
                            mAssignRoot.setVisibility(View.GONE);

                            ViewUtils.setVisibility(mView, R.id.module_calendar_event_assigned_header, visibility);
                            ViewUtils.setVisibility(mView, R.id.module_calendar_event_needs_volunteer_layout, visibility);
                            }

                        final Pair<Integer, Integer> none = ReminderChoicesAdapter.getNone();
                        // Alerts are hidden when both reminders equal the none choice's value;
                        // otherwise the first alert shows, and the second only when reminder 2 is
                        // set. Both texts are set from the choice list by position whatever the
                        // visibility.
                        if ((mEvent.getReminder1() == none.first) && (mEvent.getReminder2() == none.first))
                            {
                            mAlertRoot.setVisibility(View.GONE);
                            }
                            else
                                {
                            mAlertRoot.setVisibility(View.VISIBLE);
                            if (mEvent.getReminder2() == none.first)
                                {
                                mAlert2.setVisibility(View.GONE);
                                }
                                else
                                    {
                                    mAlertRoot.setVisibility(View.VISIBLE);
                                    mAlert2.setVisibility(View.VISIBLE);
                                    }
                            }

                        mAlert1.setText(ReminderChoicesAdapter.sReminderChoices.get(ReminderChoicesAdapter.positionFromValue(mEvent.getReminder1())).second);
                        mAlert2.setText(ReminderChoicesAdapter.sReminderChoices.get(ReminderChoicesAdapter.positionFromValue(mEvent.getReminder2())).second);
                        }
                    }
                }
            else
                {
                final Uri uri = ViewGroupUtilsApi14.makeDefaultCloseUri(getUri());
                mCallback.onModuleActionAsked(uri);
                }
            }

        // TalkBack integration
        AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Runs after every load, including ones that render nothing or close the viewer; the when,
        // where and description texts are read in that order.
        if (am.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            event.setClassName(CalendarViewerFragment.class.getName());
            event.setPackageName(getActivity().getPackageName());
            List<CharSequence> text = event.getText();
            addFieldToAccessibilityEvent(text, mWhenDateTime, null);
            addFieldToAccessibilityEvent(text, mWhere, null);
            addFieldToAccessibilityEvent(text, null, mDesc);
            am.sendAccessibilityEvent(event);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public long getSupportedEventTypes() {
        return 160L;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
        {
        // Saves the token so an instance restored from this state reuses it in onCreate.
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
        }
}
