/*
 * Resolves a card's owner index from a captured PresenterRepository, with the constructor id
 * choosing which lookup chain is used. Both chains key on the same getGroupIdOrOwnerId result, and
 * getValue throws NoSuchElementException when a key has no entry.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.modules.dashboard.PresenterRepository
import kotlin.jvm.internal.Lambda

/**
 * Maps a card to an owner index: id 0 goes through the card's section, id 1 uses the owner directly.
 */
class CardConfigOwnerIndex(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Int>(1), (CardConfig) -> Int {

    override fun invoke(card: CardConfig): Int {
        // Any id other than 0 or 1 throws NullPointerException, and both branches need captured to
        // be a PresenterRepository or the cast fails.
        return when (id) {
            0 -> {
                val repository = captured as PresenterRepository
                val sectionId = repository.ownerIdToSectionIdMap.getValue(repository.getGroupIdOrOwnerId(card))
                // This is a two-step lookup: owner-or-group id gives a section id, and the section
                // id gives the index, so every owner that maps to one section gets the same index.
                repository.sectionIdToOwnerIdxMap.getValue(sectionId)
            }
            1 -> {
                val repository = captured as PresenterRepository
                repository.ownerIdToOwnerIdxMap.getValue(repository.getGroupIdOrOwnerId(card))
            }
            else -> throw NullPointerException()
        }
    }
}
