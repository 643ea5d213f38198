/*
 * Debug screen that lists the CI URIs known to the module resolver, with wildcards filled in where
 * possible, and lets the user open each one, post it as a system notification or edit it.
 * onCurrentPersonLoaded queues SetupCiurisTask through Content under SETUP_CIURIS.
 * onSetupTaskComplete matches that id on the bus event and refills the adapter from the task's
 * list. Row taps reach onLinkClicked from the adapter or from the list's item listener, and
 * mIsEditMode decides whether a tap edits the row or launches it.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.common.UriMatcher;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.helpers.AppHelper;

public class DebugCiuriFragment extends BaseFragment implements DebugCiuriAdapter.Callbacks {

    public static final String TAG = DebugCiuriFragment.class.getSimpleName();
    /**
     * Base value for the per-row notification id; onLinkClicked adds the row position to it.
     */
    public static final int BASE_NOTIFICATION_ID = Authorities.createNotificationId(TAG, "ciuri");
    /**
     * Ties the perform call in onCurrentPersonLoaded to the matching ContentOperationEvent in
     * onSetupTaskComplete.
     */
    public static final long SETUP_CIURIS = Authorities.createLoaderId(TAG, "setupCiuris");

    @BindView(R.id.debug_ciuri_list) public ListView mCiUriList;

    @BindView(R.id.module_debug_ciuri_edit_toolbar) public Toolbar mToolbar;

    @BindView(R.id.debug_ciuri_notification) public CheckBox mShowNotification;

    public ModuleCallback mCallback;

    public DebugCiuriAdapter mAdapter;

    public SetupCiurisTask mSetupTask;
    /**
     * Toggled by the edit menu item and cleared by the next row tap, so each toggle allows a
     * single edit.
     */
    public boolean mIsEditMode;

    public static DebugCiuriFragment newInstance(final Uri uri) {
        final DebugCiuriFragment fragment = new DebugCiuriFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(arguments);
        // The instance is retained, so the task, adapter and mode flag survive a configuration
        // change.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public DebugCiuriFragment() {
        super();
        // The fallback keeps mCallback non-null before onCreate can pick the parent fragment.
        mCallback = ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_debug_ciuris;
    }

    @Override
    public boolean observeCurrentPerson() {
        return true;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per instance and reused for every person load, so its list is overwritten on
        // each run.
        mSetupTask = new SetupCiurisTask(getActivity(), getUri(), mContent);

        mAdapter = new DebugCiuriAdapter(getActivity(), R.layout.list_item_debug_ciuri, R.id.debug_ciuri_link, new ArrayList<String>(), this);
        // A parent fragment must implement ModuleCallback, or this cast throws ClassCastException.
        mCallback = (mParentFragment == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) mParentFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = super.onCreateView(inflater, container, savedInstanceState);

        // The bound views must already be set by super.onCreateView, because they are used
        // straight away here.
        mCiUriList.setAdapter(mAdapter);

        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.getMenu().findItem(R.id.menu_edit).setVisible(true);
        mToolbar.getMenu().findItem(R.id.menu_delete).setVisible(false);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon leaves the screen by sending an edit-close-cancelled action
                // through the current callback.
                AppHelper.sendEditCloseCancelled(mCallback);
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_edit:

                        // The hint toast is shown only when edit mode is entered; a second tap
                        // leaves edit mode without a message.
                        if (!mIsEditMode) {
                            CareDroidToast.showText(getActivity(), "Tap the ciuri you want to edit", CareDroidToast.Style.INFO, Toast.LENGTH_SHORT);
                        }

                        mIsEditMode = !mIsEditMode;
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        return content;
    }

    @Override
    public void onCurrentPersonLoaded(Person person) {
        mAdapter.mPerson = person;
        // The adapter's person is set before the task is queued, and every person load reruns the
        // same task.
        Content.get().edit().perform(SETUP_CIURIS, mSetupTask, null);
    }

    @Override
    public void onLinkClicked(final int position) {
        if (mIsEditMode) {
            // Edit mode is cleared before the dialog opens, so both SAVE and CANCEL leave it.
            mIsEditMode = false;

            final View content = CareDroidTheme.from(getActivity()).inflate(R.layout.dialog_debug_ciuri, null);
            final EditText text = content.findViewById(R.id.debug_ciuri_dialog_value);

            final String old = mAdapter.getItem(position);

            if (!TextUtils.isEmpty(old)) {
                text.setText(old);
            }

            new ComponentAlertDialogBuilder(getActivity())
                    .setView(content)
                    .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Writes into the list that backs the ArrayAdapter; the edit is lost
                            // on the next task run, because onSetupTaskComplete clears the list
                            // and refills it.
                            mAdapter.mItems.set(position, text.getText().toString());
                            mAdapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        } else {
            final Uri uri = Uri.parse(mAdapter.getItem(position));

            if (mShowNotification.isChecked()) {
                // Also used as the PendingIntent request code, so rows get separate notifications
                // and intents; row 3 uses BASE_NOTIFICATION_ID + 3. FLAG_ONE_SHOT lets each intent
                // fire once.
                final int notificationId = BASE_NOTIFICATION_ID + position;
                NotificationManagerExt.getInstance().notify(notificationId, new NotificationCompat.Builder(getContext(), "channel_debug")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(PendingIntent.getActivity(getContext(), notificationId, new Intent().setData(uri), PendingIntent.FLAG_ONE_SHOT))
                        .setContentTitle("Ci-Uri Notification")
                        .setContentText(uri.toString())
                        .setAutoCancel(true));
            } else {
                // The app's own scheme is routed inside the app: the tapped URI travels as the
                // result URI of an edit-close-cancelled action for everyone on "home".
                if ("caredroid".equals(uri.getScheme())) {
                    final ModuleUri moduleUri = ModuleUri.performActionEditCloseCancelled();
                    moduleUri.withModuleResultUri(uri);
                    mCallback.onModuleActionAsked(moduleUri.forEveryone().on("home").build());
                } else {
                    // Any other scheme goes to the system; startActivity throws
                    // ActivityNotFoundException if no app handles the URI.
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(uri);
                    startActivity(i);
                }
            }
        }
    }

    @Subscribe
    public void onSetupTaskComplete(final ContentOperationEvent event) {
        // Other content operations seen on the bus are ignored.
        if (event.mLoaderId == SETUP_CIURIS) {
            final List<String> ciuris = new ArrayList<>();
            // A snapshot of the task's list is taken before the adapter is cleared and refilled.
            ciuris.addAll(mSetupTask.mCiuris);

            mAdapter.clear();
            mAdapter.addAll(ciuris);
        }
    }

    /**
     * Builds the list of URI strings on the Content worker, reading the person, the resolver
     * configs and model tables.
     */
    public static final class SetupCiurisTask implements RunnableExt {

        public List<String> mCiuris;
        public final Uri mUri;
        public final Content mContent;

        public SetupCiurisTask(final Context context, final Uri uri, final Content content) {
            mCiuris = new ArrayList<>();
            context.getApplicationContext();
            mUri = uri;
            mContent = content;
        }

        @Override
        public void run() throws Exception {
            // Cleared first so that reruns replace the list instead of adding to it.
            mCiuris.clear();

            BaseCachedModel person;

            // Uses the person id from the fragment URI unless it is 0 or EVERYONE_ID, and
            // otherwise falls back to the session's person.
            final long personId = ModuleUri.getPersonId(mUri);
            if (personId != 0L && personId != Person.EVERYONE_ID) {
                person = OrmLiteUtils.queryPersonById(personId);
            } else {
                person = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());
            }

            final UriMatcher<?> matcher = ModulesProvider.getInstance().mModuleCiuriMatcher;
            // The matcher's URIs are copied to an array before the loop.
            final Uri[] uris = matcher.mUris.toArray(new Uri[matcher.mUris.size()]);

            final List<String> modelCiuris = new ArrayList<>();
            ModuleConfig config;
            ModuleCiUri builder;

            for (final Uri uri : uris) {
                try {
                    config = ModulesProvider.getInstance().getResolver(uri).mConfig;
                } catch (Exception e) {
                    throw e;
                }

                builder = new ModuleCiUri();
                // The authority becomes the first segment of the rebuilt URI, ahead of the path
                // segments.
                builder.segment(uri.getAuthority());

                int index = 0;
                for (final String segment : uri.getPathSegments()) {
                    index++;

                    // Wildcard segments are replaced with real ids where possible
                    if (TextUtils.equals(segment, "*")) {
                        switch (index) {
                            case 1: // person id
                                // Position 1 takes the chosen person's id.
                                builder.segment(person.getId());
                                break;
                            case 3: //modelId
                                if (config.getModelClass() == null) {
                                    break;
                                }

                                final BaseDaoImpl modelDao = mContent.getBaseDao((Class<? extends BaseCachedModel>) config.getModelClass());
                                // Picks the non-deleted row with a non-null id that has the
                                // highest "_id" (ORMLite orderBy with false means descending).
                                final BaseCachedModel model = (BaseCachedModel) modelDao.queryForFirst(modelDao
                                        .queryBuilder()
                                        .orderBy("_id", false)
                                        .where()
                                        .isNotNull("id").and().eq("is_deleted", false)
                                        .prepare());
                                if (model != null) {
                                    builder.segment(model.getId());
                                } else {
                                    // With no matching row the literal "*" is kept, and the
                                    // adapter then shows the row in the error color.
                                    builder.segment(segment);
                                }
                                break;
                            default:
                                // Wildcards at any other position are kept as they are.
                                builder.segment(segment);
                                break;
                        }
                    } else {
                        builder.segment(segment);
                    }
                }

                modelCiuris.add(builder.build().toString());
            }

            // Only the resolver URIs are sorted; the two view URIs below are appended after them
            // in fixed order.
            Collections.sort(modelCiuris);
            mCiuris.addAll(modelCiuris);

            final List<String> moduleCiuris = new ArrayList<>();
            // Uses the local id from settings, not the person chosen at the top of run.
            final long personLocalId = SettingsController.getInstance().getCurrentPersonLocalId();
            final ModuleUri tipsUri = ModuleUri.performActionView();
            tipsUri.mBuilder.appendQueryParameter("view", "tips");
            moduleCiuris.add(tipsUri.forPerson(personLocalId).on("home").build().toString());
            final ModuleUri profileUri = ModuleUri.performActionView();
            profileUri.mBuilder.appendQueryParameter("view", "profile");
            moduleCiuris.add(profileUri.forPerson(personLocalId).on("home").build().toString());

            mCiuris.addAll(moduleCiuris);
        }
    }
}
