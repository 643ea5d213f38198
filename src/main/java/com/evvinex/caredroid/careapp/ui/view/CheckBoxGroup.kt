package com.evvinex.caredroid.careapp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout

/**
 * Group of CheckBoxes.
 * Listener will provide the ids of the checked CheckBoxes.
 * If a CheckBox has no id, one is generated and assigned to it.
 * An optional [max] limits how many CheckBoxes can be checked at once.
 *
 * Usage:
 * - Has to contain some CheckBoxes.
 */
class CheckBoxGroup : LinearLayout {

    //region init
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The group stacks its CheckBoxes vertically; every constructor sets this.
        orientation = VERTICAL
        // Hook child CheckBoxes up to the group's state tracker
        super.setOnHierarchyChangeListener(passThroughListener)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        // Hook child CheckBoxes up to the group's state tracker
        super.setOnHierarchyChangeListener(passThroughListener)
    }

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        // Hook child CheckBoxes up to the group's state tracker
        super.setOnHierarchyChangeListener(passThroughListener)
    }
    //endregion

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: CheckBoxGroup, checkedIds: List<Int>)
    }

    //region properties
    var max: Int? = null
    /**
     * A set, so each id counts once; the list handed to the listener has no guaranteed order.
     */
    val checkedButtonIds = HashSet<Int>()

    /**
     * Only one listener is held; setting another replaces it.
     */
    private var onCheckChangeListener: OnCheckedChangeListener? = null
    // Prevents event loop
    private var protectFromCheckedChange = false
    // Hooks child CheckBoxes up to the state tracker
    private val passThroughListener = PassThroughHierarchyChangeListener()
    // Listening checking of child elements
    private val childOnCheckedChangeListener = CheckedStateTracker()
    //endregion

    //region getters/setters
    fun setOnCheckChangeListener(listener: OnCheckedChangeListener) {
        onCheckChangeListener = listener
    }

    /**
     * Lambda form, wrapped in the interface so both forms share one field.
     */
    fun setOnCheckChangeListener(listener: (CheckBoxGroup, List<Int>) -> Unit) {
        this.setOnCheckChangeListener( object : OnCheckedChangeListener {
            override fun onCheckedChanged(group: CheckBoxGroup, checkedIds: List<Int>) {
                listener.invoke(group, checkedIds)
            }
        })
    }
    //endregion

    /**
     * Ignored: the group keeps its own hierarchy listener to track child CheckBoxes.
     */
    @SuppressLint("MissingSuperCall")
    override fun setOnHierarchyChangeListener(listener: ViewGroup.OnHierarchyChangeListener?) {
        // The passed listener is dropped so child CheckBoxes always stay wired to the group's
        // tracker.
        if (passThroughListener == null) {
            throw NullPointerException()
        }
    }

    //region checked changed listener
    inner class CheckedStateTracker : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // prevents from infinite recursion
            if (protectFromCheckedChange) {
                return
            }

            // With max = 2 and two boxes already checked, checking a third unchecks it again and
            // no event is sent.
            if (isChecked) {
                val localMax = max

                if (localMax != null && checkedButtonIds.size >= localMax) {
                    // The flag makes the nested callback from unchecking return at once, so the
                    // rejected box is neither removed from the set nor reported.
                    protectFromCheckedChange = true
                    buttonView.isChecked = false
                    protectFromCheckedChange = false
                    return
                } else {
                    checkedButtonIds.add(buttonView.id)
                }
            } else {
                checkedButtonIds.remove(buttonView.id)
            }

            // Called only for accepted changes, with a snapshot copy of the ids.
            onCheckChangeListener?.onCheckedChanged(this@CheckBoxGroup, checkedButtonIds.toList())
        }
    }
    //endregion

    //region hierarchy listener
    /**
     * Hooks CheckBoxes added to the group up to [childOnCheckedChangeListener]
     * and unhooks them when they are removed.
     */
    inner class PassThroughHierarchyChangeListener : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View?, child: View?) {
            // Checking for CheckBox
            if (parent !== this@CheckBoxGroup || child !is CheckBox) {
                return
            }

            // Ids key the checked set, so a CheckBox without one gets a generated id.
            if (child.id == View.NO_ID) {
                child.id = View.generateViewId()
            }

            child.setOnCheckedChangeListener(childOnCheckedChangeListener)

            // A CheckBox added already checked goes through the tracker so it is counted.
            if (child.isChecked) {
                childOnCheckedChangeListener.onCheckedChanged(child, true)
            }
        }

        override fun onChildViewRemoved(parent: View?, child: View?) {
            // Checking for CheckBox
            if (parent !== this@CheckBoxGroup || child !is CheckBox) {
                return
            }

            // A removed CheckBox no longer updates the group; an id it had in the checked set
            // stays there.
            child.setOnCheckedChangeListener(null)
        }
    }
    //endregion
}
