/*
 * Runs the onboarding step where medications are entered as a list of cards. List view states
 * become card items, a snackbar or a confirmation dialog, and user choices go back as
 * SimpleAddMedViewEvent values through pushEvent. The add button only asks for a new card when the
 * last card has a non-blank name. When it does, the new card's name field gets focus and the
 * keyboard opens. Keyboard, focus and scroll position are kept on the card being edited. The
 * property initializers for scrollView and addBtn run before the init block, so the views exist
 * when listeners are attached.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds

import androidx.transition.activity
import androidx.transition.changeKeyboardVisibilityFromWindow
import androidx.transition.inflate
import androidx.transition.scrollTo
import androidx.transition.showSnackbar
import android.transition.Fade
import android.transition.TransitionManager
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.model.SimpleAddMed
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.utils.KeyboardVisibilityListener
import com.evvinex.caredroid.careapp.ui.view.CardViewExt
import com.talmetec.amalia.core.ListViewState
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.ListViewDelegate
import com.talmetec.amalia.ui.ViewItem
import com.walmart.caredroid.R

class SimpleAddMedViewDelegate(
        lifecycleOwner: LifecycleOwner, rootView: View, @IdRes listView: Int)
    : ListViewDelegate(lifecycleOwner, rootView, listView) {

    /**
     * Every item built by createViewItem is a SimpleAddMedViewItem, and this cast relies on that.
     */
    val medViewItem: List<SimpleAddMedViewItem>
        get() = viewItems as List<SimpleAddMedViewItem>

    val scrollView = findViewById<ScrollView>(R.id.module_onboarding_flow_simple_add_meds_scrollview)
    val addBtn = findViewById<Button>(R.id.module_onboarding_flow_simple_add_meds_btn)

    init {
        addBtn.setOnClickListener { onAddMedicationClicked() }
        // The listener is tied to viewDelegateLifecycleOwner and reports each keyboard open or
        // close to onKeyboardVisibilityChanged.
        KeyboardVisibilityListener(rootView.activity(), viewDelegateLifecycleOwner, ::onKeyboardVisibilityChanged)
    }

    override fun createViewItem(item: Any): ViewItem {
        // One card layout is inflated for each SimpleAddMed model.
        val view = context.inflate<View>(R.layout.item_simple_add_med).castTo<CardViewExt>()
        return SimpleAddMedViewItem(this, view, item.castTo<SimpleAddMed>())
    }

    override fun renderViewState(state: ViewState) {
        // States not listed here fall through the when and are ignored.
        when (state) {
            is ListViewState.DataLoaded -> refreshViewItems(state.data)
            is ListViewState.ItemAdded -> addViewItem(state.data.castTo<SimpleAddMed>())
            is ListViewState.NetworkRequired -> rootView.showSnackbar(R.string.error_check_internet)
            is ListViewState.ConfirmationRequired -> displayConfirmationDialog()
            is ListViewState.ItemRemoved -> performItemRemoval(state.viewItem)
        }
    }

    /**
     * index must be a valid position, because neither branch checks it; a messageRes of 0 means no
     * toast. With smoothScroll the ScrollView moves to that card's name field. Otherwise the list
     * child at index only requests focus.
     */
    fun focusOnItem(
            index: Int = -1,
            smoothScroll: Boolean = false,
            @StringRes messageRes: Int = 0) {
        if (messageRes != 0) {
            Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
        }
        if (smoothScroll) {
            scrollView.scrollTo(medViewItem[index].medicationName)
        } else {
            listView.getChildAt(index).requestFocus()
        }
    }

    /**
     * When the list is empty, the chain below yields null rather than true, so a first card is
     * always requested.
     */
    fun onAddMedicationClicked() {
        // Ensure the last inserted med has a name
        val isLastMedicationNameEmpty = medViewItem.lastOrNull()?.medicationName?.getTrimmedText()?.isBlank()
        if (isLastMedicationNameEmpty == true) {
            val lastItem = viewItems.size - 1
            // The blank last card stays as it is, and a toast says why no new card was added.
            focusOnItem(index = lastItem, messageRes = R.string.module_onboarding_flow_simple_add_meds_no_name)
        } else {
            pushEvent(SimpleAddMedViewEvent.AddMedication)
        }

        // Focus on the EditText, display keyboard and scroll to bottom of the list
        val medicationNameAutocomplete = medViewItem.last().medicationName
        // The keyboard opens only when a new card was requested; in the blocked case focusOnItem
        // has already moved focus to the blank card.
        if (isLastMedicationNameEmpty != true) {
            medicationNameAutocomplete.requestFocus()
            changeKeyboardVisibilityFromWindow(context, medicationNameAutocomplete, true)
        }
        // This runs in both cases, so either the new card or the blank one comes into view.
        scrollView.scrollTo(medicationNameAutocomplete)
    }

    /**
     * Next, go and done on a name field close the keyboard and drop focus, instead of moving on to
     * another field.
     */
    override fun onNextViewFocus(currentView: TextView) {
        changeKeyboardVisibilityFromWindow(currentView.context, currentView, false)
        currentView.clearFocus()
    }

    private fun onKeyboardVisibilityChanged(keyboardOpen: Boolean) {
        if (keyboardOpen) {
            // A card counts as focused only if its inner EditText has focus; a null editText
            // counts as not focused.
            val viewItemWithFocus = medViewItem.firstOrNull { viewItem -> viewItem.medicationName.editText?.isFocused ?: false }
            // The whole card is scrolled into view, not only the field, so its reminder checkboxes
            // stay visible above the keyboard.
            viewItemWithFocus?.let { viewItem -> scrollView.scrollTo(viewItem.rootView) }
        }
    }

    private fun displayConfirmationDialog() {
        val dialogBuilder = ComponentAlertDialogBuilder(context).apply {
            // The dialog cannot be dismissed, so the user has to pick add or skip, and each choice
            // sends its own event.
            setCancelable(false)
            setTitle(R.string.module_onboarding_flow_simple_add_meds_dialog_title)
            setMessage(R.string.module_onboarding_flow_simple_add_meds_dialog_message)
            setPositiveButton(R.string.module_onboarding_flow_simple_add_meds_dialog_add_meds_btn) { _, _ ->
                pushEvent(SimpleAddMedViewEvent.AddMedication)
            }
            setNegativeButton(R.string.module_onboarding_flow_simple_add_meds_dialog_skip_btn) { _, _ ->
                pushEvent(SimpleAddMedViewEvent.Skip)
            }
        }
        dialogBuilder.show()
    }

    /**
     * Removing index 3 from four cards leaves size 3, and minOf(3, 2) focuses index 2. Removing
     * the only card hides the keyboard instead.
     */
    override fun onViewItemRemoved(viewItem: ViewItem, index: Int) {
        if (viewItems.size == 0) {
            changeKeyboardVisibilityFromWindow(context, rootView, false)
        } else {
            // Put focus back on the nearest remaining item
            focusOnItem(index = minOf(index, viewItems.size - 1))
        }
    }
}
