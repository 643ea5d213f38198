/*
 * Describes one section by id, title and subtitle and exposes it as a DiffItem whose diff identity
 * is the id alone.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.section

import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

class SectionConfig(val sectionId: String, val title: String, val subtitle: String) : DiffItem {

    override val diffId: String
        get() = sectionId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionConfig) return false

        if (sectionId != other.sectionId) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal configs always hash alike; a
     * changed subtitle keeps the same diffId but usually changes the hash.
     */
    override fun hashCode(): Int {
        var result = sectionId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subtitle.hashCode()
        return result
    }

    override fun toString(): String {
        return "SectionConfig(sectionId=$sectionId, title=$title, subtitle=$subtitle)"
    }

}
