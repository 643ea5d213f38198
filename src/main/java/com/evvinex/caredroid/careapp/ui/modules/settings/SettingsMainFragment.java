/*
 * Shows the main settings list: preference rows inflated from a resource, one row per beloved
 * person loaded through an ORMLite loader, and toolbar actions for close and sign-out. Clicks
 * become module Uris sent through the callback, which is the parent fragment when present; some
 * clicks instead open a browser link or the system app details screen. Person rows are rebuilt on
 * every loader delivery, and the loader restarts when certain notification settings change or a
 * beloved sync finishes successfully. Registration with the settings controller and the loader are
 * set up in onCreate and torn down in onDestroy, so those calls must stay paired.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.auth.wallyauth.WalmartWebviewUrlHelper;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.PreferenceFragmentCompat;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BelovedsPostProcessor;
import com.evvinex.caredroid.careapp.ui.common.preferences.PersonPreference;
import com.evvinex.caredroid.careapp.ui.common.preferences.SeparatorPreference;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.List;

import app.helpers.AppHelper;

/**
 * The loader callbacks are implemented raw, so results arrive as Object and are cast to
 * LoaderResult in onLoadFinished.
 */
public class SettingsMainFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, SettingsController.Callback, LoaderManager.LoaderCallbacks {

    public static final String TAG = SettingsMainFragment.class.getCanonicalName();
    /**
     * Single id used to create, restart and destroy the person loader; onCreateLoader and
     * onLoadFinished match on it.
     */
    public static final int BELOVEDS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "belovedLoader");

    public static SettingsMainFragment newInstance(Uri uri) {
        SettingsMainFragment fragment = new SettingsMainFragment();
        BaseFragment.setupInstance(fragment, uri, false);
        return fragment;
    }

    /**
     * Created with the fragment; its scrollable view is filled in onViewCreated once the list view
     * exists.
     */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();
    public PreferenceScreen mChapterAppPrefPermissions;
    public PreferenceScreen mChapterAppPrefConnectivity;
    public PreferenceScreen mChapterAppPrefNotificationsSounds;
    public PreparedQuery<Person> mBelovedsQuery;
    public int mColorPrimary;
    public int mColorReport;
    public BelovedNotificationPreferenceListener mBelovedNotificationPreferenceListener;
    public PreferenceCategory mDebugSettings;
    public Preference mBuild;
    public PreferenceScreen mPrivacyPolicy;
    public PreferenceScreen mRequestMyPersonalInfo;
    public PreferenceScreen mDoNotSellMyPersonalInfo;
    public PreferenceScreen mHelpCenterAndFaq;
    public PreferenceScreen mTermsOfUse;
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public SettingsMainFragment() {
        // Obtains the auth webview url helper for the configured environment
        WalmartWebviewUrlHelper.obtain(SettingsController.getInstance().getUseProductionAuthWebview());
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same parent lookup as the host: a parent that is not a ModuleCallback makes the cast
        // throw, and without a parent the fallback stays.
        mCallback = ModuleCallback.Fallback.INSTANCE;
        if (mParentFragment != null) {
            mCallback = (ModuleCallback) mParentFragment;
        }

        // Preferences must be inflated before the findPreference calls below; a key missing from
        // the resource returns null and the following setter throws NullPointerException.
        addPreferencesFromResource(R.xml.settings);

        PreferenceCategory appPreferences = (PreferenceCategory) findPreference("chapter_app_preferences");

        mChapterAppPrefPermissions = (PreferenceScreen) findPreference("chapter_app_preferences_permissions");
        mChapterAppPrefPermissions.setOnPreferenceClickListener(this);

        mChapterAppPrefNotificationsSounds = (PreferenceScreen) findPreference("chapter_app_preferences_notifications_sounds");
        mChapterAppPrefNotificationsSounds.setOnPreferenceClickListener(this);

        mChapterAppPrefConnectivity = (PreferenceScreen) findPreference("chapter_app_preferences_connectivity");
        // Connectivity is enabled only while a session is active, and this is evaluated once, at
        // creation.
        mChapterAppPrefConnectivity.setEnabled(SessionController.getInstance().isSessionActive());

        mPrivacyPolicy = (PreferenceScreen) findPreference("privacy_policy");
        // mContextualPreference is set by a field initializer, so it already exists when onCreate
        // runs.
        mPrivacyPolicy.setOnPreferenceClickListener(mContextualPreference);

        mRequestMyPersonalInfo = (PreferenceScreen) findPreference("privacy_request_personal_info");
        mRequestMyPersonalInfo.setOnPreferenceClickListener(mContextualPreference);

        mDoNotSellMyPersonalInfo = (PreferenceScreen) findPreference("privacy_do_not_sell_personal_info");
        mDoNotSellMyPersonalInfo.setOnPreferenceClickListener(mContextualPreference);

        mTermsOfUse = (PreferenceScreen) findPreference("customer_service_term_of_use");
        mTermsOfUse.setOnPreferenceClickListener(mContextualPreference);

        mHelpCenterAndFaq = (PreferenceScreen) findPreference("customer_service_help_center_faq");
        mHelpCenterAndFaq.setOnPreferenceClickListener(mContextualPreference);

        mBuild = findPreference("build_version");
        mBelovedNotificationPreferenceListener = new BelovedNotificationPreferenceListener();
        mDebugSettings = (PreferenceCategory) findPreference("debug");
        // The debug category is removed right after lookup, so its rows are never shown from this
        // screen.
        getPreferenceScreen().removePreference(mDebugSettings);

        FragmentActivity context = getActivity();
        try {
            String versionName = PlatformUtils.getVersionName(context);
            mBuild.setSummary(versionName);
        } catch (PackageManager.NameNotFoundException exception) {
            // On lookup failure the build row keeps whatever summary the resource gives it.
            CareAppException.manageException(context, TAG, "Error retrieving version name", exception, null);
        }

        // Cached once so each loaded person row can be colored without querying the theme again.
        mColorPrimary = CareDroidTheme.getInstance().getColorPrimary();
        mColorReport = CareDroidTheme.getInstance().getColorError();

        // Registered here and removed in onDestroy so notification-setting changes reach
        // onSettingsNotificationChanged while the fragment lives.
        SettingsController.getInstance().mSettingsCallbacks.add(this);

        // Setup Loader
        mBelovedsQuery = BelovedsAdapter.prepareBelovedQuery();
        // initLoader reuses an existing loader with this id or calls onCreateLoader, which reads
        // mBelovedsQuery, so the query must be prepared first.
        getLoaderManager().initLoader(BELOVEDS_LIST_LOADER_ID, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle params) {
        Loader loader = null;

        // Any other id gets a null loader.
        if (id == BELOVEDS_LIST_LOADER_ID) {
            loader = OrmliteLoader.createLoader(getActivity(), Person.class, mBelovedsQuery, new BelovedsPostProcessor(), SessionController.getInstance());
        }

        return loader;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final Toolbar toolbar = view.findViewById(R.id.preference_toolbar);
        toolbar.inflateMenu(R.menu.toolbar_settings);
        toolbar.setTitle(R.string.settings_main_title);
        toolbar.setNavigationIcon(R.drawable.icon_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through the same callback, so the host or its parent decides how the
                // module closes.
                AppHelper.sendEditCloseCancelled(mCallback);
            }
        });

        toolbar.getMenu().findItem(R.id.settings_menu_signout).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-out is sent as a sign_out result for this Uri's person, attached to an
                // edit-close-cancelled action addressed to everyone, so the close handler receives
                // the result together with the close.
                Uri result = ModuleUri.performResult("sign_out").forPerson(ModuleUri.getPersonId(getUri())).build();
                ModuleUri closeUri = ModuleUri.performActionEditCloseCancelled();
                closeUri.withModuleResultUri(result);
                mCallback.onModuleActionAsked(closeUri.forEveryone().build());
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters before the loader is destroyed and the base teardown runs, matching the
        // setup in onCreate.
        SettingsController.getInstance().mSettingsCallbacks.remove(this);
        getLoaderManager().destroyLoader(BELOVEDS_LIST_LOADER_ID);
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        LoaderResult result = (LoaderResult) data;
        if (loader.getId() == BELOVEDS_LIST_LOADER_ID) {
            // The post-processed list is assumed non-null; an empty list closes the screen in the
            // else branch.
            List<Person> personList = (List<Person>) result.mPostProcessResult;

            if (!personList.isEmpty()) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("chapter_account_settings");
                // Emptied on every delivery so reloads replace the person rows rather than
                // appending duplicates.
                preferenceCategory.removeAll();

                FragmentActivity context = getActivity();
                SettingsController settingsController = SettingsController.getInstance();
                for (Person person : personList) {

                    // Persons without an id are skipped, since the reminder lookups below take
                    // that id.
                    if (person.getId() == null) {
                        continue;
                    }

                    PersonPreference personPreference = new PersonPreference(context);
                    personPreference.mPerson = person;

                    // Each indicator uses the primary color when its reminders are on and the
                    // error color when they are off.
                    personPreference.mMedicationsColor = settingsController.isMedicationsRemindersActivated(person.getId()) ? mColorPrimary : mColorReport;
                    personPreference.mTrackersColor = settingsController.isTrackersRemindersActivated(person.getId()) ? mColorPrimary : mColorReport;

                    // The key holds the local id as text; BelovedNotificationPreferenceListener
                    // parses it back with Long.valueOf.
                    personPreference.setKey(String.valueOf(person.getLocalId()));
                    personPreference.setOnPreferenceClickListener(mBelovedNotificationPreferenceListener);

                    // The description row goes in only before the first person row. Example: two
                    // persons, one without an id, give a description, one person row and a
                    // separator, three rows in all; if every person lacks an id the category stays
                    // empty and no separator is added.
                    if (preferenceCategory.getPreferenceCount() == 0) {
                        Preference preference = new Preference(context);
                        preference.setSummary(R.string.settings_chapter_account_settings_desc);
                        preference.setSelectable(false);
                        preferenceCategory.addPreference(preference);
                    }
                    preferenceCategory.addPreference(personPreference);
                }
                if (preferenceCategory.getPreferenceCount() > 0) {
                    preferenceCategory.addPreference(new SeparatorPreference(context));
                }
            } else {
                // No beloved left, close this screen
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).on(getUri()).build());
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null) {
            if ((boolean) newValue) {
                DebugPrefs.get().getEditor().putBoolean("SHOW_FONTS_TAB", true).apply();
            } else {
                DebugPrefs.get().getEditor().remove("SHOW_FONTS_TAB").apply();
            }
        }
        if (preference == null) {
            if ((boolean) newValue) {
                DebugPrefs.get().getEditor().putBoolean("SHOW_ORDER_DEBUG_TAB", true).apply();
            } else {
                DebugPrefs.get().getEditor().remove("SHOW_ORDER_DEBUG_TAB").apply();
            }
        }
        if (preference == null) {
            if ((boolean) newValue) {
                DebugPrefs.get().getEditor().putBoolean("SHOW_ICONS_DEBUG_TAB", true).apply();
            } else {
                DebugPrefs.get().getEditor().remove("SHOW_ICONS_DEBUG_TAB").apply();
            }
        }
        if (preference == null) {
            if ((boolean) newValue) {
                DebugPrefs.get().getEditor().putBoolean("LOG_NETWORK_REQUESTS", true).apply();
            } else {
                DebugPrefs.get().getEditor().remove("LOG_NETWORK_REQUESTS").apply();
            }
            ViewGroupUtilsApi14.exitAppAndNotify(this, "Closing app to apply changes...", 2000L);
        }

        // Returning true lets the framework store every new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the permissions branch reports the click as handled; the notification sounds branch
        // dispatches its Uri yet still returns false.
        boolean handled = false;

        // The notification sounds row opens its module as a modal; permissions opens the OS
        // settings of the app.
        if (mChapterAppPrefNotificationsSounds == preference) {
            ModuleUri viewUri = ModuleUri.performActionView();
            viewUri.modal();
            Uri uri = viewUri.forPerson(getUri()).on("settings_notifications_sounds").build();
            mCallback.onModuleActionAsked(uri);
        } else if (mChapterAppPrefPermissions == preference) { // OS's Application Detail Settings
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package Uri points the system details screen at this app's own package.
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(intent);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onSettingsNotificationChanged(int type, boolean activated) {
        // Only types 2 and 22 reload the person rows so their reminder colors are recomputed;
        // every other type is ignored.
        switch (type) {
            case 2:
            case 22:
                Loader loader = getLoaderManager().getLoader(BELOVEDS_LIST_LOADER_ID);

                // Restarting is skipped while there is no view, or when the loader is missing or
                // has been reset.
                if (mView != null && loader != null && !loader.isReset()) {
                    getLoaderManager().restartLoader(BELOVEDS_LIST_LOADER_ID, null, this);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    @Override
    public void onSyncBelovedsChanged(BelovedsSyncEvent event) {
        // Reloads only when a sync reports progress 100 with a success result; partial progress
        // and failures leave the list as it is.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)) {
            getLoaderManager().restartLoader(BELOVEDS_LIST_LOADER_ID, null, this);
        }
    }

    /**
     * Shared by the five link rows; the clicked row is matched by identity to pick its link from
     * LinksController.
     */
    public final Preference.OnPreferenceClickListener mContextualPreference = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String link = null;

            if (preference == mPrivacyPolicy) {
                link = LinksController.getInstance().mPrivacyPolicyLink;
            } else if (preference == mRequestMyPersonalInfo) {
                link = LinksController.getInstance().mRequestMyPersonalInfoLink;
            } else if (preference == mDoNotSellMyPersonalInfo) {
                link = LinksController.getInstance().mDoNotSellMyPersonalInfoLink;
            } else if (preference == mTermsOfUse) {
                link = LinksController.getInstance().mTermsOfUseLink;
            } else if (preference == mHelpCenterAndFaq) {
                link = LinksController.getInstance().mHelpCenterAndFaqLink;
            }

            // A null or empty link opens nothing, yet the click is still reported as handled.
            if (!TextUtils.isEmpty(link)) {
                IntentUtils.launchBrowserIntent(requireContext(), link);
            }

            return true;
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Connects the scrollable container to the list view, which only exists after the view is
        // created.
        mListViewScrollableContainer.mScrollableView = getListView();
    }

    public final class BelovedNotificationPreferenceListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The action string comes from the same SettingsParameters type the host parses from
            // its first action parameter, so the edit action carries the BELOVED_NOTIFICATION view
            // type.
            String action = new SettingsParameters(SettingsParameters.ViewType.BELOVED_NOTIFICATION).toActionParameters();
            // The person id comes from the row key; a non-numeric key would make Long.valueOf
            // throw NumberFormatException.
            Uri notificationBelovedUri = ModuleUri.performActionEdit(action)
                    .forPerson(Long.valueOf(preference.getKey()).longValue())
                    .on("settings")
                    .build();
            mCallback.onModuleActionAsked(notificationBelovedUri);
            return true;
        }
    }

}
