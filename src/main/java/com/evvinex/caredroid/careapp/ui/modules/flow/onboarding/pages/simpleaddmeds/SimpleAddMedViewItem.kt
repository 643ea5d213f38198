/*
 * Binds one medication card to its SimpleAddMed model. On creation it copies the name and four
 * reminder flags into the views. It also wires the autocomplete, keyboard actions and delete
 * button to the delegate. Edits stay in the views until updateDataFromView copies all five values
 * back into the same model object.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds

import androidx.transition.changeKeyboardVisibilityFromWindow
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.ImageButton

import com.evvinex.caredroid.careapp.model.SimpleAddMed
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAutocomplete
import com.talmetec.amalia.ui.ViewItem
import com.walmart.caredroid.R

/**
 * medication is both the source for the first view state and the object that updateDataFromView
 * writes into.
 */
class SimpleAddMedViewItem(viewDelegate: SimpleAddMedViewDelegate, view: View, val medication: SimpleAddMed) : ViewItem(view) {
    val medicationName: ComponentFormFieldAutocomplete = view.findViewById(R.id.item_simple_add_meds_medication_name)
    val morningReminderCheckbox: CheckBox = view.findViewById(R.id.item_simple_add_meds_medication_morning_reminder)
    val afternoonReminderCheckbox: CheckBox = view.findViewById(R.id.item_simple_add_meds_medication_afternoon_reminder)
    val eveningReminderCheckbox: CheckBox = view.findViewById(R.id.item_simple_add_meds_medication_evening_reminder)
    val nightReminderCheckbox: CheckBox = view.findViewById(R.id.item_simple_add_meds_medication_night_reminder)
    val deleteBtn: ImageButton = view.findViewById(R.id.item_simple_add_meds_remove_btn)

    init {
        this.medicationName.apply {
            // Suggestions come from a string array resource.
            setItems(R.array.medications_autocomplete_list)
            setText(medication.name)
            // Choosing a suggestion hides the keyboard, because the name is then complete.
            setOnItemClickListener { _, _, _, _ -> changeKeyboardVisibilityFromWindow(viewDelegate.context, this, false) }
            // Returning true consumes next, go and done, so the IME's default move does not run;
            // any other action returns false and keeps default handling.
            setOnEditorActionListener { v, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_DONE -> {
                        viewDelegate.onNextViewFocus(v)
                        true
                    }
                    else -> false
                }
            }
        }

        this.morningReminderCheckbox.isChecked = medication.morningReminder
        this.afternoonReminderCheckbox.isChecked = medication.afternoonReminder
        this.eveningReminderCheckbox.isChecked = medication.eveningReminder
        this.nightReminderCheckbox.isChecked = medication.nightReminder

        // The card does not remove itself here. The event passes this item so the handler can find
        // it.
        this.deleteBtn.setOnClickListener { viewDelegate.pushEvent(SimpleAddMedViewEvent.RemoveMedication(this)) }
    }

    override fun updateDataFromView() {
        this.medication.apply {
            // The name is stored exactly as getText returns it, while the delegate checks for
            // blank names on the trimmed text.
            name = medicationName.getText()
            morningReminder = morningReminderCheckbox.isChecked
            afternoonReminder = afternoonReminderCheckbox.isChecked
            eveningReminder = eveningReminderCheckbox.isChecked
            nightReminder = nightReminderCheckbox.isChecked
        }
    }
}
