/*
 * Holds the old and new item of one changed list entry.
 */
package com.talmetec.amalia.ui.recyclerview.diff

data class ChangePayload<out T>(@JvmField val oldItem: T, @JvmField val newItem: T)
