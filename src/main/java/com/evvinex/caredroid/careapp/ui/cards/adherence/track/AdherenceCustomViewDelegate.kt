/*
 * Shows a medication bucket inside the adherence card and turns adapter callbacks into card
 * events. Construction inflates the card layout into the root view and attaches an
 * AdherenceBucketMedicationsAdapter with this delegate as its listener. renderViewState then feeds
 * the adapter the bucket's medications, filtered by the adapter's hide-taken and hide-skipped
 * flags. A skip or a marked schedule change removes that medication's row and pushes an event,
 * while the other callbacks go straight to a default listener.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.track

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.transition.inflate
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceBucketMedicationsAdapter
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.defaultAdherenceBucketMedicationAdapter
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction
import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate
import com.walmart.caredroid.R

class AdherenceCustomViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: ViewGroup
) : BaseViewDelegate(lifecycleOwner, rootView), AdherenceBucketMedicationsAdapter.Listener {

    private val inflater: LayoutInflater = CareDroidTheme.from(context)

    private val list: StaticListView
    private val adapter: AdherenceBucketMedicationsAdapter
    /**
     * Receives the callbacks that this card does not turn into its own events.
     */
    private val adherenceListener: AdherenceBucketMedicationsAdapter.Listener = defaultAdherenceBucketMedicationAdapter

    init {
        context.inflate<android.view.View>(R.layout.card_adherence_custom_content, rootView, true)

        list = findViewById(R.id.card_adherence_custom_content_list)

        adapter = AdherenceBucketMedicationsAdapter(inflater, null, this, true, true, false)
        list.adapter = adapter
    }

    override fun onSkipClicked(skipBucketAction: AdherenceBucketAction.SkipBucketAction) {
        updateList(skipBucketAction.medication)

        pushEvent(AdherenceCardViewEvent.Skip(skipBucketAction))
    }

    override fun onScheduledCheckedChanged(scheduleChangedBucketAction: AdherenceBucketAction.ScheduleChangedBucketAction) {
        // Unmarking pushes nothing and leaves the row in place. Only marking removes the row and
        // raises ScheduleChanged.
        if (scheduleChangedBucketAction.marked) {
            updateList(scheduleChangedBucketAction.medication)

            pushEvent(AdherenceCardViewEvent.ScheduleChanged(scheduleChangedBucketAction))
        }
    }

    override fun renderViewState(state: ViewState) {
        when (state) {
            is AdherenceCardViewState.RenderBucket -> {
                // The adapter's bucket is set together with its data, so the bucket it holds
                // matches the medications it lists.
                adapter.mBucket = state.bucket
                adapter.setData(
                    AdherenceBucketMedicationsAdapter.getMedications(state.bucket, adapter.mHideTaken, adapter.mHideSkipped)
                )
            }
        }
    }

    /**
     * Rows are removed only while more than one is listed, so the last row always stays, and a
     * medication not in the data is ignored. The data entry goes at once and the child view
     * follows 350 ms later. Example: with rows [A, B, C], skipping B removes index 1 from the data
     * and then removes child 1 after the delay.
     */
    private fun updateList(medication: Medication) {
        if (list.adapter.data.size > 1) {
            val index = list.adapter.data.indexOf(medication)
            if (index == -1) return

            if (list.adapter.data.size > index) {
                list.adapter.data.removeAt(index)

                // Drop the row view after a short delay so the change is visible
                Handler().postDelayed({
                    list.removeView(list.getChildAt(index))
                }, 350)
            }
        }
    }

    /**
     * This callback and the three below it pass straight through to the default listener.
     */
    override fun onAsDirectedCheckedChanged(action: AdherenceBucketAction.AsDirectedChangedBucketAction) {
        adherenceListener.onAsDirectedCheckedChanged(action)
    }

    override fun onScheduledInfoClicked(bucket: AdherenceBucket, point: AdherenceDataPoint, medication: Medication) {
        adherenceListener.onScheduledInfoClicked(bucket, point, medication)
    }

    override fun onScheduledTakeAllClicked(action: AdherenceBucketAction.ScheduleTakeAllBucketAction) {
        adherenceListener.onScheduledTakeAllClicked(action)
    }

    override fun onShowHideTakenButtonClicked(bucket: AdherenceBucket, hide: Boolean) {
        adherenceListener.onShowHideTakenButtonClicked(bucket, hide)
    }
}
