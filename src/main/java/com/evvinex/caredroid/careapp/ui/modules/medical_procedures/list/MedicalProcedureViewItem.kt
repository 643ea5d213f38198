/*
 * Shows one medical procedure as a list row and turns the row's taps into view events.
 * MedicalProcedureViewItem supplies the row layout, creates its ViewHolder and, on bind, copies
 * the procedure's fields into the holder's text views. The ViewHolder looks up its views once when
 * it is built and wires two inputs: a tap on the whole row and the options button's popup menu. A
 * row tap or the Edit entry pushes ProcedureClicked, and the Delete entry pushes
 * ProcedureDeleteClicked, each carrying the procedure read from the holder's adapter item at tap
 * time.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerItem
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerViewHolder
import com.walmart.caredroid.R
import androidx.transition.applyText
import androidx.transition.getCompatColor
import androidx.transition.showPopupMenu

class MedicalProcedureViewItem(val medicalProcedure: MedicalProcedure) : BaseRecyclerItem(medicalProcedure) {
    override val layoutRes: Int
        get() = R.layout.list_item_medical_procedure

    override fun createViewHolder(itemView: View): BaseRecyclerViewHolder {
        return ViewHolder(itemView)
    }

    override fun bind(holder: BaseRecyclerViewHolder, payloads: List<Any>) {
        // The holder must be the ViewHolder made by createViewHolder, because any other type makes
        // this cast throw.
        holder as ViewHolder
        // Inside apply, name, location, practitioner and notes resolve to medicalProcedure's own
        // properties.
        medicalProcedure.apply {
            holder.name.applyText(name)
            holder.date.applyText(getFormattedDateStrOrNull())
            // The facility view shows the procedure's location field.
            holder.facility.applyText(location)
            holder.practitioner.applyText(practitioner)
            holder.notes.applyText(notes)
        }
    }

    /**
     * The views are found once per holder and reused on every bind, so a recycled holder only has
     * its texts replaced.
     */
    class ViewHolder(parentView: View) : BaseRecyclerViewHolder(parentView) {
        val name: TextView = findViewById(R.id.list_item_medical_procedure_name)
        val date: TextView = findViewById(R.id.list_item_medical_procedure_date)
        val facility: TextView = findViewById(R.id.list_item_medical_procedure_facility)
        val practitioner: TextView = findViewById(R.id.list_item_medical_procedure_practitioner)
        val notes: TextView = findViewById(R.id.list_item_medical_procedure_notes)
        val optionsBtn: ImageButton = findViewById(R.id.list_item_medical_procedure_options_btn)

        // Colors the "delete" entry of the popup menu red
        val menuItemBuilder: (Menu) -> Unit = {
            it.findItem(R.id.popup_menu_list_editor_delete).also { menuItem ->
                val deleteStr = menuItem.title
                // The span runs from 0 to the title's length, so the whole Delete label is
                // colored.
                val spannableString = SpannableString(deleteStr)
                spannableString.setSpan(
                    ForegroundColorSpan(parentView.context.getCompatColor(R.color.red100)), 0, deleteStr.length, 0)
                it.findItem(R.id.popup_menu_list_editor_delete).title = spannableString
            }
        }

        init {
            optionsBtn.setOnClickListener {
                // The listener returns true for each handled entry, marking the menu click as
                // consumed.
                optionsBtn.showPopupMenu(R.menu.popup_menu_list_editor, menuItemBuilder, PopupMenu.OnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.popup_menu_list_editor_edit -> onEditClicked()
                        // The procedure is read from the current adapter item, not from bind, so a
                        // recycled holder reports the row it now shows.
                        R.id.popup_menu_list_editor_delete -> pushEvent(MedicalProceduresViewEvent.ProcedureDeleteClicked(adapterItem!!.getDiffItem() as MedicalProcedure))
                        else -> error("Unknown id")
                    }
                    true
                })
            }

            // A tap anywhere on the row acts the same as choosing Edit.
            parentView.setOnClickListener {
                onEditClicked()
            }
        }

        private fun onEditClicked() {
            pushEvent(MedicalProceduresViewEvent.ProcedureClicked(adapterItem!!.getDiffItem() as MedicalProcedure))
        }
    }
}
