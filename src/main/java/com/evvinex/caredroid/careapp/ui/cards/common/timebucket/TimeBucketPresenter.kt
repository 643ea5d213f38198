/*
 * Shows the current person's time-bucket cards. Subclasses supply the bucket data and build one
 * card per bucket. loadData fills the ordered bucketsMap on the Main scope, then
 * pushDisplayTimeBucketCardsState shows cards up to the first upcoming bucket with remaining
 * actions and starts one countdown for that bucket. Each tick rewrites that card's subheading and
 * pushes the cards again, and the end of the countdown reloads everything. bucketsMap and the
 * single countDownTimer are shared state: both are reset on every load, and the timer is also
 * cancelled on destroy.
 */
package com.evvinex.caredroid.careapp.ui.cards.common.timebucket

import androidx.annotation.CallSuper
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.TimeBucket
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.common.PrettyCountdownTimer
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime

abstract class TimeBucketPresenter constructor(isPersonRequired: Boolean = false) : BasePersonCareDroidPresenter(isPersonRequired), CardConfigEmitter {

    /**
     * Keeps buckets in the order getTimeBucketData returned them, which decides which cards show
     * and which bucket gets the timer; a duplicate id keeps its first position but holds the later
     * bucket.
     */
    protected val bucketsMap = LinkedHashMap<String, TimeBucketCardData>()

    private var countDownTimer: PrettyCountdownTimer? = null

    protected abstract suspend fun getTimeBucketData(): List<TimeBucket>

    protected abstract fun buildCard(bucket: TimeBucket): CardConfig

    protected fun pushDisplayTimeBucketCardsState(updateTimer: Boolean = true) {
        val cardsConfigList = buildCardConfigList()
        if (cardsConfigList.isNotEmpty()) {
            pushDisplayCardState(cardsConfigList)
            for (bucketData in bucketsMap.values) {
                val nextBucket = bucketData.bucket
                // Only the first matching bucket gets a timer because of the break below, and it
                // is the same bucket that ends buildCardConfigList's list; with updateTimer false
                // the cards are pushed but any running timer is left alone.
                if (nextBucket.isUpcomingBucketHasRemainingAction && updateTimer) {
                    // Ensures at most one countdown runs at a time.
                    cancelTimer()
                    val context = applicationContext
                    // Milliseconds left until the bucket's stamp, e.g. a stamp 90 seconds ahead
                    // gives 90000, counted down in 1000 ms ticks.
                    val nextDueTime = DateTime(nextBucket.stamp).millis - DateTime.now().millis
                    countDownTimer = object : PrettyCountdownTimer(context, nextDueTime, 1000) {

                        override fun onTick(minimizedTimeTillFinish: Long, timeTillFinish: String) {
                            // A reload may have removed this bucket since the timer started, so
                            // its subheading is updated only while its id is still mapped.
                            if (isBucketExists(nextBucket)) {
                                val currentSubheading = bucketsMap.getValue(nextBucket.id).cardConfig
                                val newSubHeading = this@TimeBucketPresenter.applicationContext.getString(R.string.card_adherence_subheading_state_upcoming_countdown, timeTillFinish)
                                val updatedCardConfig = currentSubheading.copy(subheading = newSubHeading)
                                setBucketCardConfig(nextBucket, updatedCardConfig)
                            }
                            // The cards are pushed again on every tick, even when no subheading
                            // changed.
                            if (buildCardConfigList().isNotEmpty()) {
                                pushDisplayCardState(buildCardConfigList())
                            }
                        }

                        override fun onFinish() {
                            // Reloads only if the finished bucket is still present, refreshing all
                            // cards and choosing the next timer.
                            if (bucketsMap.containsKey(nextBucket.id)) {
                                loadData()
                            }
                        }
                    }.apply { start() }
                    break
                }
            }
        } else {
            pushDismissCardState()
        }
    }

    // Cards up to and including the first upcoming bucket that still has actions left
    private fun buildCardConfigList(): List<CardConfig> {
        val cardsList = mutableListOf<CardConfig>()
        for (bucketData in bucketsMap.values) {
            cardsList.add(bucketData.cardConfig)
            if (bucketData.bucket.isUpcomingBucketHasRemainingAction) {
                break
            }
        }
        return cardsList
    }

    protected fun cancelTimer() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    protected fun isBucketExists(bucket: TimeBucket) = bucketsMap.containsKey(bucket.id)

    @CallSuper
    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        // Reloads only when the person's fieldChanges report an id change; other changes keep the
        // current cards.
        if (person.fieldChanges?.personIdChanged == true) {
            loadData()
        }
    }

    override fun onCardConfigAction(id: Int, event: CardViewItemEvent) {
        super<CardConfigEmitter>.onCardConfigAction(id, event)
    }

    override fun appendToWidgetAnalytics(widgetProperties: AnalyticsProperty.WidgetProperties, cardConfig: CardConfig) {
        super<CardConfigEmitter>.appendToWidgetAnalytics(widgetProperties, cardConfig)
    }

    override fun onCardConfigDidAppear(id: Int, cardConfig: CardConfig) {
        super<CardConfigEmitter>.onCardConfigDidAppear(id, cardConfig)
    }

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        // Stops the countdown so its callbacks do not reach a destroyed presenter; pending loads
        // end with the presenter's scope.
        cancelTimer()
    }

    /**
     * Buckets not in the map are ignored, so late timer ticks cannot re-add a removed card.
     */
    protected fun setBucketCardConfig(bucket: TimeBucket, newCardConfig: CardConfig) {
        if (isBucketExists(bucket)) {
            bucketsMap.getValue(bucket.id).cardConfig = newCardConfig
        }
    }

    protected fun loadData() {
        // Record the caller in the crash report breadcrumbs
        try {
            // Any failure while reading the stack is swallowed so that breadcrumbs never stop a
            // load.
            val invocationString = Thread.currentThread().stackTrace[3].methodName
            Bugsnag.leaveBreadcrumb("loadData() invoked by $invocationString")
        } catch (e: Exception) {}

        // The map stays empty and no timer runs until the coroutine below finishes, so callbacks
        // from an old timer find no bucket.
        bucketsMap.clear()
        cancelTimer()
        scopeFor(Dispatchers.Main).launch {
            val data = getTimeBucketData()
            if (data.isEmpty()) {
                cancelTimer()
                // After this dismissal, the push at the end finds an empty list and dismisses
                // again.
                pushDismissCardState()
            } else {
                for (bucket in data) {
                    // Each bucket's card is built once here; later changes go through
                    // setBucketCardConfig.
                    bucketsMap[bucket.id] = TimeBucketCardData(bucket = bucket, cardConfig = buildCard(bucket))
                }
            }
            pushDisplayTimeBucketCardsState()
        }
    }
}
