/*
 * Keeps a list of items and the chosen position alongside the text of an AutoCompleteTextView. A
 * user click, setSelectedItemPosition, setSelection or setText each move mSelectedItemPosition and
 * write the text without filtering, and setItems resets both. getSelectedItem prefers the chosen
 * item and otherwise falls back to the shown text, so values outside the list survive a round
 * trip.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import com.evvinex.caredroid.careapp.ui.components.R
import com.evvinex.caredroid.careapp.ui.components.common.BoldArrayAdapter

/**
 * Drop-down choice (Material exposed drop-down menu): the input shows the chosen item and a tap
 * opens the list. Items come from setItems or from the android:entries attribute.
 */
open class ComponentFormFieldSpinner : BaseComponentFormField {

    var mItems: List<CharSequence> = emptyList()

    /**
     * -1 means nothing is chosen; any other value indexes mItems.
     */
    var mSelectedItemPosition = -1

    var mOnItemClickListener: AdapterView.OnItemClickListener? = null

    override fun getLayoutRes(): Int = R.layout.component_form_field_spinner

    constructor(context: Context) : super(context) {
        init(null as AttributeSet?, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs, true)
    }

    fun init(attrs: AttributeSet?, readEntries: Boolean) {
        (editText as? AutoCompleteTextView)?.setOnItemClickListener { parent, view, position, id ->
            mSelectedItemPosition = position
            // The position is recorded before the caller's listener runs, so that listener can
            // already read it through getSelectedItemPosition.
            mOnItemClickListener?.onItemClick(parent, view, position, id)
        }
        if (readEntries && attrs != null) {
            // Only android:entries is requested, so it sits at index 0; recycle comes after
            // getTextArray has returned the array.
            val styleAttributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.entries))
            val entries = styleAttributes.getTextArray(0)
            styleAttributes.recycle()
            if (entries != null) {
                setItems(entries.toList())
            }
        }
    }

    /**
     * Replaces the items; the selection is cleared.
     */
    fun setItems(items: List<CharSequence>) {
        // The ArrayList constructor copies the list, so later changes to the caller's list do not
        // reach the adapter.
        mItems = ArrayList(items)
        mSelectedItemPosition = -1
        val adapter = BoldArrayAdapter<CharSequence>(context, R.layout.component_form_field_spinner_list_item, mItems)
        (editText as? AutoCompleteTextView)?.setAdapter(adapter)
        // The text is cleared along with the position, so an old value never shows beside the new
        // items.
        setTextUnfiltered(null)
    }

    fun setItems(items: Array<out CharSequence>) {
        setItems(items.toList())
    }

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener?) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * Position of the chosen item, or -1 when nothing is chosen.
     */
    fun getSelectedItemPosition(): Int = mSelectedItemPosition

    /**
     * Chooses the item at position; a position outside the items clears the choice.
     */
    fun setSelectedItemPosition(position: Int) {
        if (position in mItems.indices) {
            mSelectedItemPosition = position
            setTextUnfiltered(mItems[position])
        } else {
            mSelectedItemPosition = -1
            setTextUnfiltered(null)
        }
    }

    /**
     * The chosen item's text; the shown text when it is not one of the items; null when empty.
     */
    fun getSelectedItem(): String? {
        // With items [A, B] and position 1 this returns B; with position -1 it returns the shown
        // text, or null when that text is empty.
        if (mSelectedItemPosition in mItems.indices) {
            return mItems[mSelectedItemPosition].toString()
        }
        return getText().ifEmpty { null }
    }

    /**
     * The value kept for the chosen item: its text, as the items are the stored values.
     */
    fun getSelectedDataItem(): String? = getSelectedItem()

    /**
     * Chooses the item whose text equals item; null or an unknown item clears the choice.
     */
    fun setSelection(item: CharSequence?) {
        // indexOfFirst gives -1 for an unknown item, which takes the clearing branch; among
        // duplicate texts the first one wins.
        setSelectedItemPosition(if (item == null) -1 else mItems.indexOfFirst { it.toString() == item.toString() })
    }

    /**
     * Shows text: the matching item is chosen, other text is shown as it is (a value the list
     * does not hold, such as a custom repeat rule).
     */
    fun setText_2(text: CharSequence?) {
        val position = if (text == null) -1 else mItems.indexOfFirst { it.toString() == text.toString() }
        if (position >= 0) {
            setSelectedItemPosition(position)
        } else {
            mSelectedItemPosition = -1
            setTextUnfiltered(text)
        }
    }

    override fun setText(sequence: CharSequence?) {
        // Routing setText through setText_2 keeps mSelectedItemPosition in step with text set from
        // outside.
        setText_2(sequence)
    }

    /**
     * The false argument stops the drop-down from filtering its list to the new text, so every
     * item stays on offer.
     */
    fun setTextUnfiltered(sequence: CharSequence?) {
        (editText as? AutoCompleteTextView)?.setText(sequence, false)
    }

}
