package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

import java.io.Closeable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

class DashboardActionTracker(
    private val presenterRepository: PresenterRepository
) : Closeable {
    /**
     * Opportunity for [DiffItem]s to be sent to once Recycler View determines they're candidates to be visible on screen.
     */
    private val channel: Channel<DiffItem> = Channel(capacity = Channel.UNLIMITED)

    /**
     * Coroutine scope used in order to keep queuing work. But the work will actually be executed by the [receiveScope].
     */
    private val sendScope = CoroutineScope(Dispatchers.Main.immediate)

    /**
     * Coroutine scope used to consume [DiffItem]s already enqueued.
     */
    private val receiveScope = CoroutineScope(Dispatchers.Default)

    /**
     * Keeps receiving in order to have items on [channel] treated accordingly.
     */
    init {
        // Runs for the tracker's whole life on a background dispatcher, so presenter lookups and
        // appearance callbacks never block the main thread.
        receiveScope.launch {
            // Items are handled one at a time in send order; anything that is not a CardConfig, or
            // whose presenter is not a CardConfigEmitter, is dropped silently.
            channel.consumeEach { diffItem ->
                if (diffItem is CardConfig) {
                    (presenterRepository.presenterForCardConfig(diffItem) as? CardConfigEmitter)?.onCardConfigDidAppear(
                        position = presenterRepository.indexOfCard(diffItem),
                        cardConfig = diffItem
                    )
                }
            }
        }
    }

    /**
     * Enqueue all [visibleItems] on [channel].
     */
    fun enqueue(visibleItems: Set<DiffItem>) {
        // The unlimited channel means send never suspends, so this returns at once on the main
        // thread without waiting for the consumer.
        sendScope.launch {
            visibleItems.forEach { diffItem ->
                channel.send(diffItem)
            }
        }
    }

    /**
     * Closes all resources.
     */
    override fun close() {
        // Cancelling both scopes first stops queued sends and the consumer; closing the channel
        // then rejects any later enqueue.
        sendScope.cancel()
        receiveScope.cancel()
        channel.close()
    }

}
