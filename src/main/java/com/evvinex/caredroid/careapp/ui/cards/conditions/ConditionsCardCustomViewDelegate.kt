/*
 * Builds an editable list of condition rows inside a card, where each row is an autocomplete field
 * with a remove button, and reports row edits and removals as view events. Rows are created by the
 * add button, by the keyboard's next, done or go action, or by renderViewState for state entries
 * that have no row yet, and each of these paths goes through addConditionView. Each row's
 * ConditionView is set as a tag on its root view, its edit text and its remove button, so
 * listeners can reach the row id. The conditionViews list and the container gain and lose rows
 * together. On detach, the text watchers are removed and the keyboard is closed.
 */
package com.evvinex.caredroid.careapp.ui.cards.conditions

import android.view.KeyEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.view.inputmethod.EditorInfo.IME_ACTION_GO
import android.view.inputmethod.EditorInfo.IME_ACTION_NEXT
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.LifecycleOwner
import androidx.transition.activity
import androidx.transition.closeKeyboardWithDelay
import androidx.transition.inflate
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.cards.conditions.ConditionsCardViewEvent.ConditionChanged
import com.evvinex.caredroid.careapp.ui.cards.conditions.ConditionsCardViewEvent.RemoveCondition
import com.evvinex.caredroid.careapp.ui.cards.conditions.ConditionsCardViewState.ConditionsState
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAutocomplete
import com.evvinex.caredroid.ktx.ViewTextWatcher
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import java.util.UUID

class ConditionsCardCustomViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view), OnFocusChangeListener, OnEditorActionListener
{
    // Parent layout that holds every row's root view, in the order the rows were added.
    val container : LinearLayout

    val ctaAddConditionView : PillButton

    // Live rows, kept in the same order as their views in container.
    val conditionViews = ArrayList<ConditionView>()

    init
    {
        // The content is inflated straight into the card view, so the findViewById calls below can
        // find its children.
        view.context.inflate<View>(R.layout.card_conditions_custom_content, view as ViewGroup, true)

        container = findViewById(R.id.card_conditions_custom_content_container)

        ctaAddConditionView = findViewById<PillButton>(R.id.card_conditions_custom_content_cta_add_condition).also { button ->

            button.setOnClickListener { addConditionView(null, "") }
        }

    }

    // A null id gets a random UUID. Nothing is added while any row has empty text, so tapping add
    // twice still leaves only one blank row. A state entry with an empty value is skipped if a
    // blank row already exists.
    fun addConditionView(id : String?, value : String) : Unit
    {
        // only one empty condition row at a time
        if(conditionViews.count { view -> view.editView.text.isEmpty() } == 0)
        {
            ConditionView(id ?: UUID.randomUUID().toString()).let { conditionView ->

                conditionView.rootView = CareDroidTheme.from(context).inflate(R.layout.card_conditions_item, null) as LinearLayout
                conditionView.rootView.setTag(R.id.list_item_value, conditionView)
                conditionView.editView = conditionView.rootView.findViewById<ComponentFormFieldAutocomplete>(R.id.card_conditions_item_edit).also { editView ->

                    editView.editText!!.setTag(R.id.list_item_value, conditionView)
                    // The initial value is set before the text watcher is attached, so filling the
                    // field does not push a ConditionChanged event.
                    editView.setText(value)
                    editView.setItems(R.array.conditions_list)
                    editView.setOnFocusChangeListener(this)
                    editView.setOnEditorActionListener(this)
                }
                // Every text change pushes ConditionChanged with the row's id and its full current
                // text, not just the change.
                conditionView.watcher = ViewTextWatcher(conditionView.editView.editText!!, { text ->

                    val conditionView = getTag(R.id.list_item_value) as ConditionView
                    pushEvent(ConditionChanged(conditionView.id, text.toString()))

                }).also { watcher ->

                    conditionView.editView.addTextChangedListener(watcher)

                }
                conditionView.removeView = conditionView.rootView.findViewById<AppCompatImageButton>(R.id.card_conditions_item_remove_bton).also { button ->

                    button.setTag(R.id.list_item_value, conditionView)
                    button.setOnClickListener {

                        // The watcher is removed first so the removed row can send no more change
                        // events for its id.
                        conditionView.editView.removeTextChangedListener(conditionView.watcher)
                        conditionViews.remove(conditionView)

                        container.removeView(conditionView.rootView)

                        // RemoveCondition is pushed only after the row has left both
                        // conditionViews and container.
                        pushEvent(RemoveCondition(conditionView.id))

                    }
                }

                conditionViews.add(conditionView)
                container.addView(conditionView.rootView)
                conditionView.rootView.requestFocus()
            }
        }

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // EVENT HANDLERS
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onFocusChange(v: View, hasFocus: Boolean) : Unit
    {
        // A focused field pans the window and an unfocused one resizes it. Both modes are OR-ed
        // with the hidden keyboard state flag.
        rootView.activity().window.setSoftInputMode(when(hasFocus)
        {
            true -> SOFT_INPUT_ADJUST_PAN

            false -> SOFT_INPUT_ADJUST_RESIZE
        } or SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onEditorAction(view: TextView?, action: Int, event: KeyEvent?) : Boolean
    {
        var handled = false

        // Next, done and go all act like a tap on the add button. The action is consumed even when
        // no row is added because a blank row already exists.
        when(action)
        {
            IME_ACTION_NEXT,

            IME_ACTION_DONE,

            IME_ACTION_GO -> {

                ctaAddConditionView.performClick()
                handled = true
            }
        }

        return handled
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // ON VIEW DETACHED
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onViewDetached() : Unit
    {
        // The rows stay in the list and the layout. Only their watchers are detached, so later
        // text changes push no events.
        conditionViews.forEach { view ->

            view.editView.removeTextChangedListener(view.watcher)

        }
        rootView.activity().closeKeyboardWithDelay()
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // RENDER VIEW STATE
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun renderViewState(state : ViewState) : Unit
    {
        // Rows are only added here, never removed or updated. For example, if the state holds keys
        // a and b and only a has a row, only b is created, and a keeps whatever text it currently
        // shows.
        if(state is ConditionsState)
        {
            state.conditions.forEach { condition ->

                if(conditionViews.none { view -> view.id == condition.key })
                {
                    addConditionView(condition.key, condition.value)
                }

            }
        }
    }



    // Holds one row's views and watcher. The lateinit fields are all set in addConditionView
    // before the row is stored or used.
    class ConditionView(val id : String)
    {
        lateinit var watcher : ViewTextWatcher

        lateinit var rootView : LinearLayout

        lateinit var editView : ComponentFormFieldAutocomplete

        lateinit var removeView : AppCompatImageButton
    }
}
