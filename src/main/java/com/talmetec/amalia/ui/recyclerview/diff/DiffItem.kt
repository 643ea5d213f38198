/*
 * Gives the adapter's diff an identity through diffId and a content check through equals.
 */
package com.talmetec.amalia.ui.recyclerview.diff

/**
 * Data shown by a recycler item. Two items with the same [diffId] are the same entry; equality
 * tells whether its content changed.
 */
interface DiffItem {
    val diffId: String
}
