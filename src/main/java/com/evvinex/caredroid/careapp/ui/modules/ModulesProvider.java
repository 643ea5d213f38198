/*
 * Keeps one shared registry of module configs and maps uris and actions to modules and fragments.
 * createInstance must run before getInstance. The constructor builds one ModuleConfig per name
 * from ViewGroupUtilsApi14.getModuleNames(), lets each config bind its uris into the shared
 * ModuleCiuriMatcher, and appends it to mModulesConfig. Lookups by uri or by name scan that list,
 * getResolver asks the matcher, and getModuleFragmentByAction turns a config name plus an action
 * into a fragment class. The lookups by uri or name, getResolver and updateModuleSettings run
 * while holding sLock.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.auth.AuthFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexFragment;
import com.evvinex.caredroid.careapp.ui.modules.evvinex.NoEvviNexFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityJoinFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.group.CommunityCategoryGroupFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.posts.CommunityPostsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.profile.CommunityProfileFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsFragment;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.debug.ciuri.DebugCiuriFragment;
import com.evvinex.caredroid.careapp.ui.modules.debug.icons.IconsDebugViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationsFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.messages.InboxConversationMessagesFragment;
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceFragment;
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalsFragment;
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list.MedicalProceduresFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.details.MedicationViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.MedicationSharePreviewFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.MedicationSharePreviewsFragment;
import com.evvinex.caredroid.careapp.ui.modules.more.MoreViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.notes.NoteEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.notes.NoteViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.notes.NotesFragment;
import com.evvinex.caredroid.careapp.ui.modules.notifications.NotificationsFragment;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.promote.MedicationsScanPromoteFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsHostFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundsFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.ShareWithInvitationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve.ApproveInvitationFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.someone.ShareWithSomeoneEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.todos.TodoEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.todos.TodosFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerViewerHostFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.TrackingRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.TrackingRemindersViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.setup.TrackingSetupFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.share.TrackingPrintFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.target.TrackerTargetEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.uploads.UploadEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.uploads.UploadViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.uploads.UploadsFragment;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletFragment;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Provide a list of the available modules (to be used to match uris).
 */
public class ModulesProvider {

    /**
     * Monitor held by getInstance, both get overloads, getResolver and updateModuleSettings, so
     * scans of the list and matcher lookups do not overlap; get(Uri) calls get(String) while
     * holding it, which works because Java monitors are reentrant.
     */
    public static final Object sLock = new Object();

    /**
     * Filled only by the constructor, in the order the module names are returned; because
     * get(String) returns the first config whose name matches, an earlier entry wins if two
     * configs share a name.
     */
    public final List<ModuleConfig> mModulesConfig = new LinkedList<>();

    /**
     * Receives the uri bindings of every config loaded in the constructor and is queried by
     * getResolver, so it only knows the modules that loaded before any failure.
     */
    public final ModuleCiuriMatcher mModuleCiuriMatcher = new ModuleCiuriMatcher();

    /**
     * Set once by createInstance and read by getInstance; it stays null until createInstance has
     * run.
     */
    public static ModulesProvider sInstance;

    /**
     * Lazily builds the single instance from the application context, so the registry does not
     * keep a shorter-lived context alive; later calls return the existing instance and ignore
     * their context argument.
     */
    public synchronized static ModulesProvider createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ModulesProvider(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Precondition: createInstance must have been called first, otherwise this throws
     * IllegalStateException instead of returning null.
     */
    public static ModulesProvider getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("ModulesProvider instance has not been created");
            }
            return sInstance;
        }
    }

    /**
     * Loads the config of every registered module and binds its uris to the matcher.
     */
    public ModulesProvider(Context context) {
        // Any exception while loading is reported and then swallowed, so construction still
        // succeeds; the loop stops at the failing name, and configs already added, with their uris
        // bound, stay registered.
        try {
            final String[] overrides = ViewGroupUtilsApi14.getModuleNames();
            for (String override : overrides) {
                final ModuleConfig config = ViewGroupUtilsApi14.createConfig(context, override);
                // Binding happens before the config is added to the list, so a config whose
                // bindUris throws is never added, although any uris it bound before throwing stay
                // in the matcher.
                config.bindUris(mModuleCiuriMatcher);
                mModulesConfig.add(config);
            }
        } catch (Exception ex) {
            CareDroidBugReport.report("Could not load the modules list, please check the module registry validity", ex);
        }
    }

    /**
     * Resolves a module config from a uri and returns null rather than throwing when no module can
     * be found. Every failure inside, including the IllegalStateException thrown by get(String),
     * is caught by the outer catch and turned into null.
     */
    public ModuleConfig get(Uri uri) {
        synchronized (sLock) {
            try {
                String moduleId;
                // Uris with a second entity name carry the module name in path segment 4
                if (ModuleUri.getNestedEntityName(uri) != null) {
                    try {
                        // Index 4 is the fifth path segment; a path with fewer segments throws
                        // here, moduleId becomes null, and get(null) then throws because no config
                        // name equals null, which ends in a null result.
                        moduleId = uri.getPathSegments().get(4);
                    } catch (Exception ex) {
                        moduleId = null;
                    }
                    return get(moduleId);
                } else {
                    // Without a nested entity name, the entity name from ModuleUri is used
                    // directly as the module name.
                    return get(ModuleUri.getEntityName(uri));
                }
            } catch (Exception ignore) {
            }
            return null;
        }
    }

    /**
     * Linear scan by exact, case-sensitive name; unlike get(Uri) it throws IllegalStateException
     * when nothing matches, so callers that want a null result should go through get(Uri).
     */
    public ModuleConfig get(String entity) {
        synchronized (sLock) {
            for (ModuleConfig config : mModulesConfig) {
                if (config.getName().equals(entity)) {
                    return config;
                }
            }
            throw new IllegalStateException("Unable to find module config for: " + entity);
        }
    }

    @Nullable
    public ModuleResolver getResolver(Uri uri) {
        synchronized (sLock) {
            // Launch uris are first converted into ciuri form so one matcher can serve both kinds;
            // any other uri is matched as it is.
            if (ModuleCiUri.isLaunchUri(uri)) {
                final Uri ciUri = ModuleCiUri.convertLaunchUriToCiuri(uri);
                // The matcher's result is returned as is, so a null means no bound module matched.
                return mModuleCiuriMatcher.match(ciUri);
            }
            return mModuleCiuriMatcher.match(uri);
        }
    }

    @Nullable
    public Class<? extends BaseFragment> getModuleFragmentByAction(ModuleConfig config, String action) {
        Class<? extends BaseFragment> fragmentClass;
        // Builds the switch key as module name, hyphen, action. For example, a config named
        // "notes" with action "viewer" gives "notes-viewer", which selects NoteViewerFragment.
        StringBuilder builder = new StringBuilder();
        builder.append(config.getName());
        builder.append("-");
        builder.append(action);
        // Each case compares the whole string exactly, so a module name that itself contains
        // hyphens, such as "to-dos", still matches as "to-dos-view" or "to-dos-edit". Any pair not
        // listed falls to the default and returns null.
        switch (builder.toString()) {
            case "achievements-view":
                fragmentClass = AchievementsViewFragment.class;
                break;
            case "achievements-viewer":
                fragmentClass = AchievementsViewerFragment.class;
                break;
            case "adherence-view":
                fragmentClass = AdherenceFragment.class;
                break;
            case "auth-edit":
                fragmentClass = AuthFragment.class;
                break;
            case "calendar-view":
                fragmentClass = CalendarFragment.class;
                break;
            case "calendar-viewer":
                fragmentClass = CalendarViewerFragment.class;
                break;
            case "calendar-edit":
                fragmentClass = CalendarEditFragment.class;
                break;
            case "accept_invitation-edit":
                fragmentClass = AcceptInvitationFragment.class;
                break;
            case "approve_invitation-edit":
                fragmentClass = ApproveInvitationFragment.class;
                break;
            // The "view" action for evvinex opens NoEvviNexFragment, while "edit" opens
            // EvviNexFragment.
            case "evvinex-view":
                fragmentClass = NoEvviNexFragment.class;
                break;
            case "evvinex-edit":
                fragmentClass = EvviNexFragment.class;
                break;
            case "settings-edit":
                fragmentClass = SettingsHostFragment.class;
                break;
            case "contacts-view":
                fragmentClass = ContactsFragment.class;
                break;
            case "contacts-viewer":
                fragmentClass = ContactsViewerFragment.class;
                break;
            case "contacts-edit":
                fragmentClass = ContactEditFragment.class;
                break;
            case "dashboard-view":
                fragmentClass = DashboardFragment.class;
                break;
            case "excluded_user-view":
                fragmentClass = ErrorAlertFragment.class;
                break;
            case "home-view":
                fragmentClass = HomeFragment.class;
                break;
            case "journal-view":
                fragmentClass = JournalsFragment.class;
                break;
            case "journal-viewer":
            // Both keys open the same fragment, so a comments viewer uri is shown by the journal
            // viewer.
            case "comments-viewer":
                fragmentClass = JournalViewerFragment.class;
                break;
            case "journal-edit":
                fragmentClass = JournalEditFragment.class;
                break;
            case "inbox-view":
                fragmentClass = InboxConversationsFragment.class;
                break;
            case "inbox-viewer":
            // The inbox viewer and the inbox_messages viewer share the same messages fragment.
            case "inbox_messages-viewer":
                fragmentClass = InboxConversationMessagesFragment.class;
                break;
            case "inbox-edit":
                fragmentClass = InboxConversationEditFragment.class;
                break;
            case "debug_ciuri-edit":
                fragmentClass = DebugCiuriFragment.class;
                break;
            case "files-view":
                fragmentClass = UploadsFragment.class;
                break;
            case "icons_debug-view":
                fragmentClass = IconsDebugViewFragment.class;
                break;
            // The files module opens upload fragments: view gives the list, viewer a single
            // upload, and edit the upload editor.
            case "files-viewer":
                fragmentClass = UploadViewerFragment.class;
                break;
            case "files-edit":
                fragmentClass = UploadEditFragment.class;
                break;
            case "notes-view":
                fragmentClass = NotesFragment.class;
                break;
            case "notes-viewer":
                fragmentClass = NoteViewerFragment.class;
                break;
            case "notes-edit":
                fragmentClass = NoteEditFragment.class;
                break;
            case "medications-view":
                fragmentClass = MedicationRootFragment.class;
                break;
            case "medications-viewer":
                fragmentClass = MedicationViewerFragment.class;
                break;
            case "medications-edit":
                fragmentClass = MedicationEditFragment.class;
                break;
            case "medications_share_previews-view":
                fragmentClass = MedicationSharePreviewsFragment.class;
                break;
            // Here "view" is the list of share previews and "viewer" a single preview.
            case "medications_share_previews-viewer":
                fragmentClass = MedicationSharePreviewFragment.class;
                break;
            case "profile-view":
                fragmentClass = ProfileFragment.class;
                break;
            case "profile-edit":
                fragmentClass = ProfileEditFragment.class;
                break;
            case "wallet-view":
                fragmentClass = WalletFragment.class;
                break;
            case "wallet-viewer":
                fragmentClass = WalletViewerFragment.class;
                break;
            case "wallet-edit":
                fragmentClass = WalletEditFragment.class;
                break;
            case "to-dos-view":
                fragmentClass = TodosFragment.class;
                break;
            case "to-dos-edit":
                fragmentClass = TodoEditFragment.class;
                break;
            case "tracking-view":
                fragmentClass = TrackingFragment.class;
                break;
            case "tracking-viewer":
                fragmentClass = TrackerViewerHostFragment.class;
                break;
            case "tracking-edit":
                fragmentClass = TrackingEditFragment.class;
                break;
            case "tracking_reminder-view":
                fragmentClass = TrackingRemindersViewFragment.class;
                break;
            case "tracking_reminder-edit":
                fragmentClass = TrackingRemindersEditFragment.class;
                break;
            case "tracking_target-edit":
                fragmentClass = TrackerTargetEditFragment.class;
                break;
            case "tracking_print-view":
                fragmentClass = TrackingPrintFragment.class;
                break;
            case "tracking_setup-edit":
                fragmentClass = TrackingSetupFragment.class;
                break;
            case "insurance-view":
                fragmentClass = InsuranceFragment.class;
                break;
            case "insurance-viewer":
                fragmentClass = InsuranceViewerFragment.class;
                break;
            case "insurance-edit":
                fragmentClass = InsuranceEditFragment.class;
                break;
            case "notifications-view":
                fragmentClass = NotificationsFragment.class;
                break;
            case "medical_procedures-view":
                fragmentClass = MedicalProceduresFragment.class;
                break;
            case "medical_procedures-edit":
                fragmentClass = MedicalProceduresEditFragment.class;
                break;
            case "more-view":
                fragmentClass = MoreViewFragment.class;
                break;
            case "web_view-view":
                fragmentClass = WebViewFragment.class;
                break;
            case "share_with-view":
                fragmentClass = ShareWithFragment.class;
                break;
            case "share_with-viewer":
                fragmentClass = ShareWithViewerFragment.class;
                break;
            case "share_with-edit":
                fragmentClass = ShareWithEditFragment.class;
                break;
            case "share_with_someone-edit":
                fragmentClass = ShareWithSomeoneEditFragment.class;
                break;
            // The share_with_beloved module opens the invitation editor rather than a fragment
            // named after the module.
            case "share_with_beloved-edit":
                fragmentClass = ShareWithInvitationEditFragment.class;
                break;
            case "medications_scan_promote-edit":
                fragmentClass = MedicationsScanPromoteFragment.class;
                break;
            case "web_flow-edit":
                fragmentClass = WebFlowFragment.class;
                break;
            case "onboarding_flow-edit":
                fragmentClass = OnboardingFlowFragment.class;
                break;
            case "settings_notifications_sounds-view":
                fragmentClass = NotificationSoundsFragment.class;
                break;
            case "community-view":
                fragmentClass = CommunityCategoryViewFragment.class;
                break;
            case "community-viewer":
                fragmentClass = CommunityCategoryViewerFragment.class;
                break;
            case "community-edit":
                fragmentClass = CommunityJoinFragment.class;
                break;
            case "community_profile-view":
                fragmentClass = CommunityProfileFragment.class;
                break;
            case "community_topics-edit":
                fragmentClass = CommunityTopicsEditFragment.class;
                break;
            case "community_topics-viewer":
                fragmentClass = CommunityTopicsViewerFragment.class;
                break;
            case "community_category_group-viewer":
                fragmentClass = CommunityCategoryGroupFragment.class;
                break;
            case "community_posts-edit":
                fragmentClass = CommunityPostsEditFragment.class;
                break;
            // Null here tells the caller there is no fragment for this module and action pair.
            default:
                fragmentClass = null;
                break;
        }
        return fragmentClass;
    }

    /**
     * Reads the module settings of every module config.
     */
    public void updateModuleSettings(int modulesPackage, int modulePreset) {
        // Holding sLock keeps this loop from overlapping with lookups, which wait until every
        // config has been visited.
        synchronized (sLock) {
            // The loop runs over a read-only view of the list, so nothing can change the list
            // through it during iteration.
            final List<ModuleConfig> configs = Collections.unmodifiableList(mModulesConfig);
            for (ModuleConfig config : configs) {
                config.getModuleSettings();
            }
        }
    }
}
