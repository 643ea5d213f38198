/*
 * Handles the user's actions on adherence buckets in a day view and reacts when the storage work
 * they start finishes. Listener methods pass each action to mAdherenceInteraction, which runs
 * store or delete operations under loader ids it holds. The Otto subscriber methods match each
 * finished event's mLoaderId against those ids to choose between recalculating doses and reloading
 * data. The class casts itself to AdherenceDayFragment for its date, list view and refresh
 * methods, so a concrete subclass that is not an AdherenceDayFragment throws ClassCastException.
 * onCreate must run before onViewCreated and before any callback, because it creates the
 * interaction object that they all read.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.DeleteContentEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceBucketMedicationsAdapter;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceBucketsAdapter;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceDayFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceEditDetailsDialogFragment;
import com.evvinex.caredroid.utils.DateUtils;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public abstract class AdherenceInteractionFragment extends BaseFragment
		implements AdherenceBucketMedicationsAdapter.Listener,
				   AdherenceEditDetailsDialogFragment.AdherenceEditListener {

	public static final String TAG = AdherenceInteractionFragment.class.getCanonicalName();

	/**
	 * Tag for the edit dialog in the child fragment manager; onScheduledInfoClicked uses it to
	 * find and remove a dialog that is already showing before it adds a new one.
	 */
	public static final String TAG_EDIT_DIALOG = Authorities.createKeyConst(TAG, "editDialog");

	public AdherenceInteraction mAdherenceInteraction;

	/**
	 * Starts as the fallback so the field is never null, even before onCreate runs.
	 */
	public ModuleCallback mParentFragment = ModuleCallback.Fallback.INSTANCE;
	public AdherenceBucketsAdapter mAdherenceBucketsAdapter;
	public AdherenceEditDetailsDialogFragment mEditDialogFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The interaction is tied to the day fragment's date, and every later action and loader id
		// comes from this one instance.
		mAdherenceInteraction = new AdherenceInteraction(((AdherenceDayFragment) this).mDate);
		// When the fragment is added directly to an activity, getParentFragment() returns null and
		// the fallback is used instead; a parent that is not a ModuleCallback makes this cast
		// throw.
		ModuleCallback callback = (ModuleCallback) getParentFragment();
		if (callback == null) {
			callback = ModuleCallback.Fallback.INSTANCE;
		}
		mParentFragment = callback;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter starts with no buckets, and this fragment receives its row actions through
		// mListener.
		mAdherenceBucketsAdapter = new AdherenceBucketsAdapter(getContext(), new ArrayList<AdherenceBucket>());
		mAdherenceBucketsAdapter.mListener = this;
		((AdherenceDayFragment) this).mListView.setAdapter(mAdherenceBucketsAdapter);
	}

	@Override
	public void onDestroyView() {
		// The dialog can outlive this view, so its listener is cleared to stop it from calling
		// back into a fragment whose list is gone.
		if (mEditDialogFragment != null) {
			mEditDialogFragment.mListener = null;
		}
		// Swaps in the no-op listener so that row events arriving after teardown do not reach this
		// fragment.
		mAdherenceBucketsAdapter.mListener = AdherenceBucketMedicationsAdapter.Listener.FALLBACK;
		super.onDestroyView();
	}

	@Subscribe
	public void onStoreDatapointsComplete(ContentOperationEvent event) {
		// Events are acted on only when ensureView() returns true, and only when their loader id
		// matches one that this interaction started.
		if (ensureView()) {
			if (event.mLoaderId == mAdherenceInteraction.mTakeAllOperationId) {
				// Someone clicked on the "Take All" button
				((AdherenceDayFragment) this).recalculateDosesAndRefreshUi();
			} else if (event.mLoaderId == mAdherenceInteraction.mAdherenceUpdaterId) {
				// Someone edited an adherence event
				((AdherenceDayFragment) this).recalculateDosesAndRefreshUi();
				((AdherenceDayFragment) this).showcaseEditButton();
			} else if (event.mLoaderId == mAdherenceInteraction.mAdherenceCreaterId) {
				// The creation started in onAsDirectedCheckedChanged saved the rounded timestamp
				// of the new point, so the reloaded day view can scroll to it.
				String localTime = mAdherenceInteraction.mAsDirectedTimestamp;
				mAdherenceInteraction.mNewAsDirectedMarked++;
				((AdherenceDayFragment) this).mScrollToTimestamp = localTime;
				((AdherenceDayFragment) this).reloadAdherenceData();
				// Someone clicked on "As Directed"
			}
		}
	}

	@Subscribe
	public void onContentDeleted(DeleteContentEvent event) {
		if (ensureView()) {
			// Only deletes started under the interaction's deleter id, from unmarking a new
			// as-directed point, cause a reload.
			if (event.mLoaderId == mAdherenceInteraction.mAdherenceDeleterId) {
				((AdherenceDayFragment) this).reloadAdherenceData();
			}
		}
	}

	@Override
	public void onShowHideTakenButtonClicked(AdherenceBucket theBucket, boolean showButton) {
		// Empty
	}

	@Override
	public void onScheduledCheckedChanged(AdherenceBucketAction.ScheduleChangedBucketAction action) {
		mAdherenceInteraction.scheduledChanged(action, null);
	}

	@Override
	public void onSkipClicked(AdherenceBucketAction.SkipBucketAction action) {
		mAdherenceInteraction.skip(action, null);
	}

	@Override
	public void onScheduledTakeAllClicked(AdherenceBucketAction.ScheduleTakeAllBucketAction action) {
		mAdherenceInteraction.scheduledTakeAll(action, null);
		// Redraws the list right away, without waiting for onStoreDatapointsComplete.
		mAdherenceBucketsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAsDirectedCheckedChanged(AdherenceBucketAction.AsDirectedChangedBucketAction action) {
		AdherenceInteraction interaction = mAdherenceInteraction;
		AdherenceBucket bucket = action.getBucket();
		AdherenceDataPoint dataPoint = action.getDataPoint();
		Collection<AdherenceDataPoint> bucketDataPoints = bucket.mAdherenceDataPoints.values();
		Medication medication = action.getMedication();

		// There are three cases: checking a bucket that has no points creates one, unchecking a
		// new point deletes it, and toggling an existing point updates its status. Any other
		// combination does nothing.
		if (bucketDataPoints.isEmpty() && action.getMarked()) {
			// Nothing recorded yet: create a new "taken" datapoint at the current time, rounded to 5 minutes
			LocalTime now = DateTime.now(interaction.mDate.getZone()).toLocalTime();
			// The timestamp is kept on the interaction so that onStoreDatapointsComplete can use
			// it as the scroll target once the store finishes.
			interaction.mAsDirectedTimestamp = DateUtils.getRoundedTimestampFromMillis(
					interaction.mDate.withTime(now).getMillis(), 5);
			AdherenceDataPoint newDataPoint = AdherenceDataPoint.createAsNeededADP(medication,
					interaction.mAsDirectedTimestamp);
			newDataPoint.mStatus = "taken";
			ArrayList<AdherenceDataPoint> toStore = new ArrayList<>();
			toStore.add(newDataPoint);
			interaction.performStoreDatapoints(interaction.mAdherenceCreaterId, toStore, null);
		} else if (!bucketDataPoints.isEmpty() && dataPoint != null && dataPoint.isNew() && !action.getMarked()) {
			// Unmarking a datapoint that was never synced: delete it locally
			if (interaction.mNewAsDirectedMarked > 0) {
				// The counter never drops below zero, even when the point was not counted in this
				// session.
				interaction.mNewAsDirectedMarked--;
			}
			Content.Edit edit = Content.get().edit();
			// If a delete under the same loader id is still running, this one is skipped, so
			// unchecking again quickly does not start a second task.
			if (!Content.Edit.sActiveDeleteTasks.containsKey(interaction.mAdherenceDeleterId)) {
				DeleteBuilder builder = Content.get().getBaseDao(AdherenceDataPoint.class).deleteBuilder();
				try {
					// Matches on the local row id, because a new point may not have a server id
					// yet.
					builder.where().eq("_id", dataPoint.getLocalId());
					PreparedDelete delete = builder.prepare();
					edit.new DeleteContentTask<>(interaction.mAdherenceDeleterId)
							.executeParallel(new Content.Edit.DeleteTaskParameters[]{
									edit.new DeleteTaskParameters<>(AdherenceDataPoint.class, delete)});
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} else if (!bucketDataPoints.isEmpty() && dataPoint != null && !dataPoint.isNew()) {
			// A point that already exists is kept and its status is flipped, "taken" when checked
			// and "unknown" when unchecked, instead of being deleted.
			dataPoint.mStatus = action.getMarked() ? "taken" : "unknown";
			ArrayList<AdherenceDataPoint> toStore = new ArrayList<>();
			toStore.add(dataPoint);
			interaction.performStoreDatapoints(interaction.mAdherenceUpdaterId, toStore, null);
			String id = dataPoint.getId();
			// Each id ends up in exactly one of the two sets, the one that matches the latest
			// toggle.
			if (action.getMarked()) {
				interaction.mSyncedAsDirectedMarked.add(id);
				interaction.mSyncedAsDirectedUnmarked.remove(id);
			} else {
				interaction.mSyncedAsDirectedUnmarked.add(id);
				interaction.mSyncedAsDirectedMarked.remove(id);
			}
		}
	}

	@Override
	public void onAsDirectedDatapointCreated(String id) {
		mAdherenceInteraction.mNewAsDirectedMarked++;
	}

	@Override
	public void onAdherenceDetailsChanged(String localId, AdherenceDataPoint dataPoint, boolean enabled) {
		// Empty
	}

	@Override
	public void onScheduledInfoClicked(AdherenceBucket theBucket, AdherenceDataPoint theDataPoint,
									   Medication theMedication) {
		// Using the child manager ties the dialog to this fragment's lifecycle.
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment previousFragment = fragmentManager.findFragmentByTag(TAG_EDIT_DIALOG);
		if (previousFragment != null) {
			fragmentTransaction.remove(previousFragment);
		}

		// Because the transaction is on the back stack, pressing back pops the dialog.
		fragmentTransaction.addToBackStack(null);

		String timestamp = theBucket.mTimestamp;

		// The zone id is passed so that the dialog reads the bucket timestamp in the same zone as
		// the day being shown.
		String timeZoneId = ((AdherenceDayFragment) this).mDate.getZone().getID();
		AdherenceEditDetailsDialogFragment dialogFragment = new AdherenceEditDetailsDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString(AdherenceEditDetailsDialogFragment.KEY_TIMESTAMP, timestamp);
		arguments.putParcelable(AdherenceEditDetailsDialogFragment.KEY_ADHERENCE_DATA_POINT, theDataPoint);
		arguments.putParcelable(AdherenceEditDetailsDialogFragment.KEY_MEDICATION, theMedication);
		arguments.putString(AdherenceEditDetailsDialogFragment.KEY_TIMEZONE, timeZoneId);
		dialogFragment.setArguments(arguments);

		mEditDialogFragment = dialogFragment;
		// The listener is set directly instead of through the arguments, and onDestroyView clears
		// it.
		mEditDialogFragment.mListener = this;
		dialogFragment.show(fragmentTransaction, TAG_EDIT_DIALOG);
	}

}
