package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.BasePresenter
import java.util.Locale

/**
 * Presenter repository helper
 *
 * Provides logic to get the right indexing for a specific id
 */
class PresenterRepository(val preferGroupIds: Boolean = true, val overrideComparator: Comparator<CardConfig>? = null) {

    /**
     * Section id that map to associated section index
     */
    internal val sectionIdToOwnerIdxMap = mutableMapOf<String, Int>()

    /**
     * Section id that map to associated card configuration list
     */
    private val sectionIdToCardListMap = linkedMapOf<String, MutableList<CardConfig>>()

    /**
     * Section id that map to owner id list that build cards
     */
    internal val sectionIdToOwnerIdsMap = linkedMapOf<String, MutableSet<String /*ownerId*/>>()

    /**
     * Owner id that map to associated section id
     */
    internal val ownerIdToSectionIdMap = mutableMapOf<String, String>()

    /**
     * Map presenter by owner
     */
    val ownerIdToPresenterMap = mutableMapOf<String, BasePresenter>()

    /**
     * Map configuration list by owner
     */
    internal val ownerIdToCardListMap = mutableMapOf<String, MutableList<CardConfig>>()

    /**
     * Map index by owner
     */
    internal val ownerIdToOwnerIdxMap = mutableMapOf<String, Int>()

    /**
     * Section index
     */
    private var sectionIdx: Int = 1
        /**
         * Get current idx and increase
         */
        get() = field++

    /**
     * Owner index
     */
    private var ownerIdx: Int = 1
        /**
         * Get current idx and increase
         */
        get() = field++

    /**
     * Use card provider configuration as reference
     */
    internal val standardComparator = compareBy<CardConfig>(
        { ownerIdToSectionIdMap[getGroupIdOrOwnerId(it)]?.let { sectionId -> sectionIdToOwnerIdxMap[sectionId] } },
        { ownerIdToOwnerIdxMap[getGroupIdOrOwnerId(it)] },
        { it.auxiliaryId!!.lowercase(Locale.US) })


    /**
     * Map presenter by id
     */
    fun addCardEmitter(ownerId: String, sectionId: String, presenter: BasePresenter) {
        // A second registration under the same owner id throws IllegalStateException and leaves
        // every map unchanged.
        if (ownerIdToPresenterMap.containsKey(ownerId)) {
            error("Added duplicate presenter - owner is $ownerId")
        }

        //Group by ownerId to be able to read insert order
        ownerIdToPresenterMap[ownerId] = presenter
        // Reading ownerIdx returns its current value and then advances it, so owners are numbered
        // 1, 2, 3 in registration order and the comparator sorts cards by that order within a
        // section.
        ownerIdToOwnerIdxMap[ownerId] = ownerIdx

        //Map ownerId to sectionId
        ownerIdToSectionIdMap[ownerId] = sectionId

        //Map sectionId to ownerIds and sectionIdx
        val ownerSet = sectionIdToOwnerIdsMap.getOrPut(sectionId) { linkedSetOf() }
        // The linked set keeps owners in insertion order and ignores a repeated owner id.
        ownerSet.add(ownerId)

        if (!sectionIdToOwnerIdxMap.containsKey(sectionId)) {
            // Only the first owner of a section reads sectionIdx, so a section keeps the index it
            // got when it first appeared; a second owner in section "a" leaves it at 1 while a new
            // section "b" gets 2.
            sectionIdToOwnerIdxMap[sectionId] = sectionIdx
        }
    }

    /**
     * Index of the card in the sorted list of all cards, or -1
     */
    fun indexOfCard(cardConfig: CardConfig): Int =
        ownerIdToCardListMap.values.flatten()
            .sortedWith(overrideComparator ?: standardComparator)
            .indexOfFirst { it.diffId == cardConfig.diffId }

    /**
     * Replace the card configs of one owner
     */
    fun replaceCardConfigsByOwner(cardConfig: List<CardConfig>) {
        // Every config in the list is filed under the key of the first one, so the list must be
        // non-empty (first() throws otherwise) and come from a single owner or group.
        val ownerId = getGroupIdOrOwnerId(cardConfig.first())

        // getValue throws if the owner was never registered through addCardEmitter.
        val sectionId = ownerIdToSectionIdMap.getValue(ownerId)
        val mutableCardConfigs = cardConfig.toMutableList()
        ownerIdToCardListMap[getGroupIdOrOwnerId(cardConfig.first())] = mutableCardConfigs
        // The section entry holds the same list object as the owner entry, so it replaces whatever
        // another owner of this section stored there.
        sectionIdToCardListMap[sectionId] = mutableCardConfigs
    }

    /**
     * Replaces every config of the card's owner with this single config, under the same key and
     * section rules as replaceCardConfigsByOwner.
     */
    fun replaceCardConfig(cardConfig: CardConfig) {
        val ownerId = getGroupIdOrOwnerId(cardConfig)
        val sectionId = ownerIdToSectionIdMap.getValue(ownerId)
        val mutableCardConfigs = mutableListOf(cardConfig)
        ownerIdToCardListMap[getGroupIdOrOwnerId(cardConfig)] = mutableCardConfigs
        sectionIdToCardListMap[sectionId] = mutableCardConfigs
    }

    /**
     * Remove all cards sharing the auxiliary id of the given cards
     */
    fun removeAllCardConfigsByAuxiliaryId(cardConfigs: List<CardConfig>) {
        cardConfigs
            .forEach { cardConfig: CardConfig ->
                val auxiliaryId = cardConfig.auxiliaryId

                // Owners with no stored cards are skipped without error.
                val correspondingCardList: MutableList<CardConfig>? =
                    this.ownerIdToCardListMap[getGroupIdOrOwnerId(cardConfig)]

                correspondingCardList?.let {
                    // First we remove the models from the global list
                    val removedCards = correspondingCardList.filter { otherCardConfig: CardConfig -> otherCardConfig.auxiliaryId == auxiliaryId }
                    // The owner's list is the same object stored for its section, so this removal
                    // also empties those cards from the section entry.
                    correspondingCardList.removeAll(removedCards)

                    // Then we remove the models from the section lists
                    val emitterId = ownerIdToSectionIdMap.getValue(getGroupIdOrOwnerId(cardConfig))
                    val sectionCards = sectionIdToCardListMap[emitterId]
                    // This second removal only matters when the section entry holds a different
                    // list from the owner's.
                    sectionCards?.removeAll(removedCards)
                }
            }
    }

    /**
     * Remove all cards by owner id
     */
    fun removeAllCardConfigsByOwnerIdIfExists(ownerId: String) {
        ownerIdToCardListMap.remove(ownerId)?.let {
            // Throws if the owner had cards stored but no section mapping.
            val sectionId = ownerIdToSectionIdMap.getValue(ownerId)
            sectionIdToCardListMap[sectionId]?.removeAll(it)
        }
    }

    /**
     * Get group id or owner id
     */
    fun getGroupIdOrOwnerId(cardConfig: CardConfig): String =
        if (preferGroupIds) {
            // With preferGroupIds, every card of a group resolves to the group owner's presenter,
            // index and section.
            cardConfig.transientConfig.groupOwnerId ?: cardConfig.ownerId
        } else {
            cardConfig.ownerId
        }

    /**
     * Get which card emitter is associated to this card config
     */
    fun presenterForCardConfig(cardConfig: CardConfig): BasePresenter =
        ownerIdToPresenterMap.getValue(getGroupIdOrOwnerId(cardConfig))

    /**
     * Clear all
     */
    fun clearAll() {
        // The index counters are not reset, so owners and sections registered after this get
        // higher numbers than before.
        sectionIdToOwnerIdxMap.clear()
        sectionIdToCardListMap.clear()
        sectionIdToOwnerIdsMap.clear()
        ownerIdToSectionIdMap.clear()
        ownerIdToPresenterMap.clear()
        ownerIdToCardListMap.clear()
        ownerIdToOwnerIdxMap.clear()
    }
}
