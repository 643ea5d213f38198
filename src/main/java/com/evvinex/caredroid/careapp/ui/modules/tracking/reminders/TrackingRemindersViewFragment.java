/*
 * Shows a tracking reminder opened from a notification: a header with the person's avatar and a
 * title naming the tracker, a read-only graph of the tracker's measurements, and an embedded edit
 * form for entering new values. onCreate picks the action callback, onCreateView reuses or creates
 * the two child fragments and places them in their containers, and onCurrentPersonLoaded fills the
 * header once the person is available. The reminder's alarm travels in the fragment URI under
 * KEY_LOCAL_NOTIFICATION_ALARM. closeFragment cancels that alarm and reports a cancelled
 * edit-close, and the binding class routes the skip, snooze and record buttons to it.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerViewerHostFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.Parameters;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.walmart.caredroid.R;

public class TrackingRemindersViewFragment extends BaseFragment implements ModuleCallback {

    public static final String TAG = TrackingRemindersViewFragment.class.getCanonicalName();

    /**
     * URI argument key holding the serialized alarm; closeFragment and the snooze button both read
     * it back to rebuild the Alarm.
     */
    public static final String KEY_LOCAL_NOTIFICATION_ALARM = Authorities.createKeyConst(TAG, "local_notification_alarm");

    @BindView(R.id.module_tracking_reminders_view_avatar)
    public AvatarCircleView mAvatarView;

    @BindView(R.id.module_tracking_reminders_view_title)
    public TextView mTitleView;

    /**
     * Starts as the fallback so that calls made before onCreate still have a target; onCreate
     * replaces it with the parent fragment when there is one.
     */
    public ModuleCallback mCallback = Fallback.INSTANCE;
    /**
     * Kept so that the record button can ask the embedded form to save. onCreateView sets it
     * either to the instance the child manager already holds or to a new one.
     */
    public TrackingEditFragment mTrackingEditFragment;

    /**
     * Every value this screen uses comes from the URI: its entity id is the tracker id, and its
     * alarm argument is read when the screen closes.
     */
    public static TrackingRemindersViewFragment newInstance(Uri uri) {
        TrackingRemindersViewFragment fragment = new TrackingRemindersViewFragment();
        BaseFragment.setupInstance(fragment, uri, false);
        return fragment;
    }

    /**
     * Common exit path for the skip and snooze buttons, and for the record button after a
     * successful save. It hides the keyboard, cancels the reminder's alarm, and tells the callback
     * that the edit was closed as cancelled, with source "tracking_reminder".
     */
    public final void closeFragment(){
        // closing keyboard
        ViewGroupUtilsApi14.closeKeyboardWithDelay(this.getActivity());
        // Here we cancel the reminder alarm
        Alarm alarm = Alarm.deserialize(ModuleUri.getStringArgument(this.getUri(), KEY_LOCAL_NOTIFICATION_ALARM));
        AlertManager.get().cancel(alarm);
        this.mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(this.getUri()).from("tracking_reminder").build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes that any parent fragment implements ModuleCallback; with no parent,
        // actions go to the fallback.
        this.mCallback = null != this.mParentFragment ? (ModuleCallback) this.mParentFragment : Fallback.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {
        // Creating view, binding views.
        View view = super.onCreateView(inflater, container, instanceState);
        // Getting parameters
        String trackerId = ModuleUri.getEntityIdString(this.getUri());
        // After a recreation the child manager may already hold both children, so each one is
        // looked up by tag first, and a new one is created only when the lookup fails, so no
        // duplicates are made.
        FragmentManager manager = this.getChildFragmentManager();
        // ############################################################################################
        // Trying to find TrackingEditFragment
        // ############################################################################################
        this.mTrackingEditFragment = (TrackingEditFragment) manager.findFragmentByTag(TrackingEditFragment.TAG);
        // If not, adding it
        if (null == this.mTrackingEditFragment) {
            // The form is embedded, so its own title, toolbar and automatic keyboard are turned
            // off; the reminder header supplies the title instead.
            TrackingEditFragment.Parameters.Builder builder = new TrackingEditFragment.Parameters.Builder();
            builder.mShowTitle = false;
            builder.mShowToolbar = false;
            builder.mShowKeyboard = false;
            TrackingEditFragment.Parameters parameters = builder.build();
            ModuleUri uri = ModuleUri.performActionEdit();
            uri.mBuilder.appendQueryParameter("source", "notification");
            uri.withParcelableArgument(TrackingEditFragment.KEY_PARAMETERS, parameters);
            // The edit URI targets the same person and tracker id as this screen, under the
            // "tracking" module.
            this.mTrackingEditFragment = TrackingEditFragment.newInstance(uri
                    .forPerson(this.getUri())
                    .on("tracking")
                    .withId(trackerId)
                    .build());
        }
        // ############################################################################################
        // Trying to find TrackerViewerHostFragment
        // ############################################################################################
        TrackerViewerHostFragment trackerViewerHostFragment = (TrackerViewerHostFragment) manager.findFragmentByTag(TrackerViewerHostFragment.TAG);
        // Building viewer parameters
        Parameters parameters = new Parameters();
        // These parameters are built on every call but reach only a viewer created below; a viewer
        // found in the manager keeps the arguments it was created with. The preview is capped at 5
        // measurements and ignores touch.
        parameters.mGraphOnly = true;
        parameters.mGraphBackgroundColor = Color.WHITE;
        parameters.mGraphBestFit = true;
        parameters.mGraphShowValues = true;
        parameters.mGraphHideXYAxisValues = true;
        parameters.mGraphHideAxisLines = false;
        parameters.mGraphDisallowTouch = true;
        parameters.mAnimate = true;
        parameters.mMaxPreviewMeasurementsCount = 5L;
        // If not found, adding it
        if (null == trackerViewerHostFragment) {
            ModuleUri uri = ModuleUri.performActionViewer();
            uri.mBuilder.appendQueryParameter("source", "notification");
            uri.withParcelableArgument(TrackerViewerFragment.PARAMETERS, parameters);
            // Creating viewer fragment.
            trackerViewerHostFragment =  TrackerViewerHostFragment.newInstance(uri
                    .forPerson(this.getUri())
                    .on("tracking")
                    .withId(trackerId)
                    .build());
        }
        // We don't bother checking if exists. We create a new transaction and commit it always.
        FragmentTransaction transaction = manager.beginTransaction();
        // replace runs whether the children were found or created, so each container ends up
        // holding the instance in the local variable, under the tag that the lookups above search
        // for.
        transaction.replace(R.id.module_tracking_reminders_view_graph_container, trackerViewerHostFragment, TrackerViewerHostFragment.TAG);
        transaction.replace(R.id.module_tracking_reminders_view_edit_container, this.mTrackingEditFragment, TrackingEditFragment.TAG);
        // commit is asynchronous, so the children are not yet attached when the view is returned.
        transaction.commit();
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_tracking_reminders_view;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public boolean observeCurrentPerson() {
        return true;
    }

    @Override
    public void onCurrentPersonLoaded(Person person) {
        // The person can arrive when no view exists; the header fields would then be unbound, so
        // the update is dropped.
        if (!this.ensureView()) {
            return;
        }
        // Null checking.
        if (null == person || null == person.getContact()) {
            // Without a contact there is no name or avatar for the header, so it is left
            // unchanged.
            return;
        }
        // Creating view from contact,
        Contact contact = person.getContact();
        // Getting params
        String trackerId = ModuleUri.getEntityIdString(this.getUri());
        // The tracker id from the URI must be registered in TrackingRegistry; its name resource
        // goes into the title.
        String trackerName = this.getString(TrackingRegistry.getInstance().getTracker(trackerId).mNameResId);
        // Title depends on whether the person is the current user or someone else.
        String title = TextUtils.equals(person.getId(), SessionController.getInstance().getPersonId()) ?
                this.getString(R.string.module_tracking_reminders_title_you, trackerName) :
                this.getString(R.string.module_tracking_reminders_title_someone, contact.getBestFitName(), trackerName);
        // The avatar is loaded from the contact's medium image together with the person id the
        // contact belongs to.
        this.mAvatarView.load(contact.getAvatarMedium(), contact.getContactForPersonId());
        this.mTitleView.setText(title);
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Actions requested by the embedded children are passed straight up to this fragment's own
        // callback.
        this.mCallback.onModuleActionAsked(uri);
    }
}
