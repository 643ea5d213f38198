/*
 * Shows the notification center list and handles taps and leaving. onActivityCreated creates the
 * adapter and a prepared query of all non-deleted, listable notifications, newest first, then
 * starts a session list loader. The loader's results pass through NotificationAvatarPostProcessor
 * and arrive in onLoadFinished, which fills the adapter and switches between the list and the
 * empty-state text. A row tap starts MarkNotificationReadTask for that notification and, for
 * tappable notifications with an item path, logs an analytics event and asks the module callback
 * to close the bottom sheet and open the item. Toolbar navigation or back sets mExiting and runs
 * the task for all notifications; the parent is asked to close only once the task calls
 * onNotificationsMarkedAsRead. mMarkNotificationReadTask keeps at most one task running from this
 * fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.content.loader.OrmliteSessionListLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;
import com.j256.ormlite.stmt.PreparedQuery;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, MarkNotificationReadTask.Listener
{
    //============================================================================================
    // CONSTANTS
    //============================================================================================

    public static final String TAG = NotificationsFragment.class.getSimpleName();
    /**
     * The loader id is derived from the fragment tag and a name, so it stays stable across
     * recreation.
     */
    public static final int NOTIFICATIONS_LIST_LOADER_ID = Authorities.createLoaderId(TAG , "notificationsListLoader");

    private static final int NOTIFICATIONS_UPDATER_LOADER_ID = Authorities.createLoaderId(TAG, "notificationsUpdater");

    /**
     * Bundle key under which mExiting survives recreation.
     */
    public static final String KEY_EXITING = Authorities.createKeyConst(TAG, "exiting");

    //============================================================================================
    // UI
    //============================================================================================

    @BindView(R.id.module_notifications_toolbar)
    public Toolbar mToolbar;
    /**
     * Looked up in onCreateView and null until then.
     */
    public ListView                  mNotificationsList  = null;
    /**
     * Shown instead of the list when the loader returns no rows.
     */
    public TextView mNotificationsNoContentTextView = null;

    //============================================================================================
    // ADAPTER
    //============================================================================================
    public NotificationsAdapter mNotificationsAdapter          = null;

    //============================================================================================
    // QUERIES
    //============================================================================================

    public PreparedQuery<Notification> mNotificationsQuery  = null;

    //============================================================================================
    // SCROLL
    //============================================================================================

    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    //============================================================================================
    // EXITING
    //============================================================================================

    public boolean mExiting = false;

    //============================================================================================
    // CONTROLLER
    //============================================================================================

    public ModuleCallback mModuleCallback = ModuleCallback.Fallback.INSTANCE;

    //============================================================================================
    // LAYOUT
    //============================================================================================

    @Override
    public int getLayoutId()
    {
        // The base fragment inflates this layout.
        return R.layout.fragment_notifications;
    }

    //============================================================================================
    // LIFECYCLE
    //============================================================================================

    public static NotificationsFragment newInstance(final Uri data)
    {
        final NotificationsFragment fragment = new NotificationsFragment();
        // Stores the data Uri on the fragment; getUri() later reads it for analytics, person
        // targeting and action parameters.
        BaseFragment.setupInstance(fragment, data, false);
        return (fragment);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The parent fragment must implement ModuleCallback, or this cast throws. With no parent,
        // the Fallback instance is used, so mModuleCallback is never null.
        final ModuleCallback parentCallback = (ModuleCallback) mParentFragment;
        mModuleCallback = parentCallback != null? parentCallback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        //============================================================================================
        // UI INIT
        //============================================================================================

        if (savedInstanceState != null)
        {
            // Restores the exit flag so a restored fragment still knows an exit was asked for.
            mExiting = savedInstanceState.getBoolean(KEY_EXITING);
        }

        mNotificationsNoContentTextView = rootView.findViewById(R.id.notifications_no_content_text);

        mNotificationsList = rootView.findViewById(R.id.notifications_content_list);
        // Single choice mode keeps the tapped row checked.
        mNotificationsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mNotificationsList.setOnItemClickListener(NotificationsFragment.this);

        // Points the shared scroll container at the list, so getScrollableContainer reports the
        // list's scrolling.
        mListViewScrollableContainer.mScrollableView = mNotificationsList;

        //============================================================================================
        // TOOLBAR INIT
        //============================================================================================

        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Toolbar navigation leaves the same way as the back button.
                exitAsked();
            }
        });

        //============================================================================================
        // TRACKING
        //============================================================================================

        Analytics.getInstance().trackModuleViewed("Notification center",
                                                  ModuleUri.isEveryone(getUri()),
                                                  null);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //============================================================================================
        // START LINKED LOADERS
        //============================================================================================

        mUriLoader.start();

        //============================================================================================
        // CONFIGURE ADAPTERS
        //============================================================================================

        mNotificationsAdapter = new NotificationsAdapter(getActivity());
        // The adapter is attached before the loader starts, so onLoadFinished always has an
        // adapter to fill.
        mNotificationsList.setAdapter(mNotificationsAdapter);

        try
        {
            // Must be prepared before initLoader, because onCreateLoader passes
            // mNotificationsQuery to the loader. Confirmed notifications are included, so read
            // ones stay listed without the unread indicator.
            mNotificationsQuery = Content.get().getBaseDao(Notification.class).queryBuilder()
                    .orderBy("created_at", false)
                    .where()
                    .eq("is_deleted", false)
                    .and()
                    .eq("show_in_list", true)
                    .prepare();
        }
        catch (final SQLException e)
        {
            // A failure here leaves no query to load, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }

        //============================================================================================
        // START LOADERS
        //============================================================================================

        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader reuses a loader already registered under this id; otherwise it calls
        // onCreateLoader.
        loaderManager.initLoader(NOTIFICATIONS_LIST_LOADER_ID, null, this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // Saved so onCreateView can restore an in-progress exit.
        outState.putBoolean(KEY_EXITING, mExiting);
    }

    @Override
    public void onDestroyView()
    {
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The loader is destroyed with the view so its results do not reach views that are gone;
        // onActivityCreated creates it again.
        loaderManager.destroyLoader(NOTIFICATIONS_LIST_LOADER_ID);

        super.onDestroyView();
    }

    //============================================================================================
    // SCROLL MANAGEMENT
    //============================================================================================

    @Override
    public BaseScrollableContainer getScrollableContainer()
    {
        return (mListViewScrollableContainer);
    }

    //============================================================================================
    // BACK MANAGEMENT
    //============================================================================================

    @Override
    public boolean onBackButtonPressed()
    {
        // Returning true consumes the back press; closing happens later, when the mark-read task
        // reports back.
        exitAsked();
        return (true);
    }

    //============================================================================================
    // EXIT MANAGEMENT
    //============================================================================================

    public final void exitAsked()
    {
        // The flag is set before the task check. If a task from a row tap is already running, no
        // second task starts, and its completion still triggers the close because
        // onNotificationsMarkedAsRead checks this flag.
        mExiting = true;
        if (mMarkNotificationReadTask == null)
        {
            mMarkNotificationReadTask = new MarkNotificationReadTask(getContext(), this);
            // An empty parameter array means no id, so the task confirms every notification.
            mMarkNotificationReadTask.executeOnExecutor(AsyncTaskCompat.sDefaultExecutor, new String[0]);
        }
    }

    //============================================================================================
    // LOADERS MANAGEMENT
    //============================================================================================

    @Override
    public Loader onCreateLoader(final int id, final Bundle bundle)
    {
        final OrmliteSessionListLoader loader;

        // Only the list loader id is handled; any other id returns null.
        if (id == NOTIFICATIONS_LIST_LOADER_ID)
        {
            // The loader runs mNotificationsQuery within the current session and post-processes
            // rows into ExpandedNotification items.
            loader = OrmliteLoader.createLoader(getActivity(),
                                                Notification.class,
                                                mNotificationsQuery ,
                                                new NotificationsAdapter.NotificationAvatarPostProcessor(),
                                                SessionController.getInstance());
            // When the view exists and the list has no rows yet, the list is made visible while
            // loading.
            if (mView != null)
            {
                final int count = mNotificationsList.getChildCount();
                if (count == 0)
                {
                    mNotificationsList.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            loader = null;
        }

        return (loader);
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data)
    {
        // mPostProcessResult holds the AdapterResult built by NotificationAvatarPostProcessor, and
        // mCount is the row count.
        final LoaderResult collectionHolder = (LoaderResult) data;

        if (loader.getId() == NOTIFICATIONS_LIST_LOADER_ID)
        {
            final List<ExpandedNotification> expandedSourceNoteNotifications = (List<ExpandedNotification>) collectionHolder.mPostProcessResult;
            // The adapter is updated even when the view check below fails, so data is never
            // dropped.
            mNotificationsAdapter.updateCollection(expandedSourceNoteNotifications);
            if (ensureView())
            {
                // For example, mCount 0 shows the no-content text and hides the list; mCount 3
                // does the reverse.
                final boolean hasContent = collectionHolder.mCount > 0;
                ViewUtils.toggleVisibility(!hasContent, mNotificationsNoContentTextView);
                ViewUtils.toggleVisibility(hasContent, mNotificationsList);
            }
        }
    }

    /**
     * Nothing is held from the loader, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(final Loader loader)
    {
    }

    //============================================================================================
    // MARK NOTIFICATION AS READ RELATED
    //============================================================================================

    public MarkNotificationReadTask mMarkNotificationReadTask = null;

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View convertView, final int position, final long id)
    {
        //============================================================================================
        // GET NOTIFICATION
        //============================================================================================

        final ExpandedNotification notification = (ExpandedNotification) mNotificationsAdapter.mCollection.get(position);
        // position indexes the adapter's collection directly, which matches the list because the
        // list has no header rows here.
        final Notification notificationForItem = notification.mNotification;
        final String notificationId = notificationForItem.getId();

        //============================================================================================
        // MARK NOTIFICATION READ
        //============================================================================================

        if (mMarkNotificationReadTask == null)
        {
            // Only started when no task is running; a tap while one runs is not marked read
            // separately.
            mMarkNotificationReadTask = new MarkNotificationReadTask(getContext(), this);
            mMarkNotificationReadTask.executeOnExecutor(AsyncTaskCompat.sDefaultExecutor,
                                                        new String[] {notificationId});
        }

        //============================================================================================
        // PERFORM ACTION IF ANY
        //============================================================================================

        final String module = notificationForItem.getIcon();
        // The icon key doubles as the module name; non-tappable notifications still get marked
        // read above but trigger no action.
        if (!NotificationsAdapter.isTappable(module))
        {
            return;
        }

        final String itemPath = notificationForItem.getItemPath();
        if (!TextUtils.isEmpty(itemPath))
        {
            // A null ci-uri skips both the tracking and the action below.
            final Uri notificationCiUri = ModuleCiUri.fromItemPath(itemPath);

            //============================================================================================
            // TRACKING
            //============================================================================================

            if (notificationCiUri != null)
            {
                final ModulesProvider provider = ModulesProvider.getInstance();
                final ModuleResolver resolver = provider.getResolver(notificationCiUri);
                // A missing resolver or config is reported with a fresh exception for its stack
                // trace, and nothing is thrown; navigation below still runs.
                if (resolver == null)
                {
                    final Exception silentException =  new Exception();
                    CareDroidBugReport.report("No ModuleResolver for ci-uri: " + notificationCiUri, silentException);
                }
                else if (resolver.mConfig != null)
                {
                    try
                    {
                        final JSONObject attributes = new JSONObject();
                        // The event type comes from the resolved module's config, and the source
                        // is fixed to the notification center.
                        attributes.put("Type", resolver.mConfig.getAnalyticsType());
                        attributes.put("Source", "CZ notification center");
                        Analytics.getInstance().trackEvent("Notification", attributes);
                    }
                    catch (final JSONException e)
                    {
                        // <> That will never occur
                    }
                }
                else
                {
                    final Exception silentException =  new Exception();
                    CareDroidBugReport.report("No ModuleConfig for ci-uri: " + notificationCiUri, silentException);
                }
            }

            //============================================================================================
            // ACTION ITEM TAPPED
            //============================================================================================

            if (notificationCiUri != null)
            {
                // One Uri goes to the callback: it closes the bottom sheet for this person on
                // "home" and carries the item's ci-uri action as its result, so the item opens
                // after the sheet closes.
                final ModuleUri actionUri = ModuleUri.performActionView("close_bottom_sheet");
                actionUri.withModuleResultUri(ModuleUri.performActionCiUri(notificationCiUri.toString()).forPerson(getUri()).build());
                mModuleCallback.onModuleActionAsked(actionUri.forPerson(getUri()).on("home").build());
            }
        }
    }

    @Override
    public void onNotificationsMarkedAsRead()
    {
        // Cleared first, so a later tap or exit can start a new task.
        mMarkNotificationReadTask = null;
        if (mExiting)
        {
            // Reset so a later task completion, such as one from a row tap, does not close the
            // screen again.
            mExiting = false;
            // When the fragment's Uri carries the open_bottom_sheet action parameter, the sheet is
            // closed; otherwise a cancelled edit close is sent. Both are targeted at
            // "notifications".
            if (ModuleUri.getActionParameters(getUri()).contains("open_bottom_sheet"))
            {
                mModuleCallback.onModuleActionAsked(ModuleUri.performActionView("close_bottom_sheet").forPerson(getUri()).on("notifications").build());
            }
            else
            {
                mModuleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).on("notifications").build());
            }
        }
    }

}
