/*
 * Shows one insurance plan as a read-only detail screen and turns the user's taps on it into
 * events. The init block looks up the views once and wires the toolbar menu, the two card-image
 * areas and the add-photo area so that each pushes an event carrying moduleCallback. The edit,
 * delete and add-photo events also carry the current plan. renderViewState assigns plan and the
 * click handlers read it, so a tap that comes before an InsurancePlanLoaded state has been
 * rendered hits an unset lateinit property. Each detail row pairs a container, whose visibility
 * follows whether the field is present, with a TextView that holds the value.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.transition.applyVisibility
import androidx.transition.getBackImageUri
import androidx.transition.getFrontImageUri
import androidx.transition.isPresent
import androidx.transition.with
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.utils.DateUtils
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class InsuranceViewerViewDelegate(lifecycleOwner: LifecycleOwner,
                                  rootView: View) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    /**
     * Assigned in renderViewState and read lazily by the click handlers in init. Reading it before
     * the first InsurancePlanLoaded render throws UninitializedPropertyAccessException, as any
     * unset lateinit property does.
     */
    lateinit var plan: InsurancePlan

    /**
     * The *Root views are the tappable card areas, while frontImage and backImage are the
     * ImageViews that images are loaded into.
     */
    val frontImageRoot: View
    val frontImage: ImageView
    val backImageRoot: View
    val backImage: ImageView
    val addPhoto: FrameLayout
    /**
     * Each *Container holds a whole row and is shown or hidden as one unit; its paired TextView
     * only receives the value.
     */
    val insuranceProviderContainer: LinearLayout
    val insuranceProvider: TextView
    val medicareIdContainer: LinearLayout
    val medicareId: TextView
    val cardTypeContainer: LinearLayout
    val cardType: TextView
    val cardIssueDateContainer: LinearLayout
    val cardIssueDate: TextView
    val effectiveDateContainer: LinearLayout
    val effectiveDate: TextView
    val entitledToContainer: LinearLayout
    val entitledTo: TextView
    val memberIdContainer: LinearLayout
    val memberId: TextView
    val groupIdContainer: LinearLayout
    val groupId: TextView
    val rxGroupIdContainer: LinearLayout
    val rxGroupId: TextView
    val rxBinContainer: LinearLayout
    val rxBin: TextView
    val rxPcnContainer: LinearLayout
    val rxPcn: TextView
    val insurancePhoneContainer: LinearLayout
    val insurancePhone: TextView
    val descriptionContainer: LinearLayout
    val description: TextView

    init {
        findViewById<Toolbar>(R.id.module_insurance_plan_toolbar).apply {
            inflateMenu(R.menu.toolbar_insurance_card_preview_menu)
            // The navigation icon always exits, whether or not a plan has been loaded.
            setNavigationOnClickListener { pushEvent(InsuranceViewerViewEvent.ExitViewer(moduleCallback)) }
            setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    // Returning true marks the click as consumed; any other item id falls through
                    // to false and is reported as not handled.
                    when (item.itemId) {
                        R.id.menu_insurance_card_edit -> {
                            pushEvent(InsuranceViewerViewEvent.EditPlan(moduleCallback, plan))
                            return true
                        }
                        R.id.menu_insurance_card_delete -> {
                            // Deleting needs confirmation: only the positive button pushes
                            // DeletePlan, and cancel just dismisses. The plan in the title is read
                            // when the dialog is built, while the plan in DeletePlan is read when
                            // OK is tapped.
                            ComponentAlertDialogBuilder(this@InsuranceViewerViewDelegate.context).apply {
                                setTitle(plan.getLabel())
                                setMessage(getString(R.string.module_insurance_card_delete_description))
                                setPositiveButton(getString(android.R.string.ok)) { _, _ -> pushEvent(InsuranceViewerViewEvent.DeletePlan(moduleCallback, plan)) }
                                setNegativeButton(getString(android.R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                            }.show()
                            return true
                        }
                    }
                    return false
                }
            })
        }
        frontImageRoot = findViewById<View>(R.id.module_insurance_plan_front_root).apply {
            setOnClickListener {
                // The URI is resolved at tap time. When getFrontImageUri returns null, no event is
                // pushed, so a slot with no image ignores taps.
                plan.getFrontImageUri(context)?.let { uri -> pushEvent(InsuranceViewerViewEvent.ViewPhoto(moduleCallback, uri)) }
            }
        }
        frontImage = findViewById(R.id.module_insurance_plan_front_img)
        backImageRoot = findViewById<View>(R.id.module_insurance_plan_back_root).apply {
            setOnClickListener {
                plan.getBackImageUri(context)?.let { uri -> pushEvent(InsuranceViewerViewEvent.ViewPhoto(moduleCallback, uri)) }
            }
        }
        backImage = findViewById(R.id.module_insurance_plan_back_img)
        // AddPhoto carries the whole plan so the receiver knows which plan the photo belongs to.
        addPhoto = findViewById<FrameLayout>(R.id.module_insurance_plan_add_photo).apply { setOnClickListener { pushEvent(InsuranceViewerViewEvent.AddPhoto(moduleCallback, plan)) } }
        insuranceProviderContainer = findViewById(R.id.module_insurance_viewer_insurance_provider_container)
        insuranceProvider = findViewById(R.id.module_insurance_viewer_insurance_provider)
        medicareIdContainer = findViewById(R.id.module_insurance_viewer_medicare_id_number_container)
        medicareId = findViewById(R.id.module_insurance_viewer_medicare_id_number)
        cardTypeContainer = findViewById(R.id.module_insurance_viewer_card_type_container)
        cardType = findViewById(R.id.module_insurance_viewer_card_type)
        cardIssueDateContainer = findViewById(R.id.module_insurance_viewer_card_issue_date_container)
        cardIssueDate = findViewById(R.id.module_insurance_viewer_card_issue_date)
        effectiveDateContainer = findViewById(R.id.module_insurance_viewer_effective_date_container)
        effectiveDate = findViewById(R.id.module_insurance_viewer_effective_date)
        entitledToContainer = findViewById(R.id.module_insurance_viewer_is_entitled_to_container)
        entitledTo = findViewById(R.id.module_insurance_viewer_is_entitled_to)
        memberIdContainer = findViewById(R.id.module_insurance_viewer_member_id_container)
        memberId = findViewById(R.id.module_insurance_viewer_member_id)
        groupIdContainer = findViewById(R.id.module_insurance_viewer_group_number_container)
        groupId = findViewById(R.id.module_insurance_viewer_group_number)
        rxGroupIdContainer = findViewById(R.id.module_insurance_viewer_rx_group_number_container)
        rxGroupId = findViewById(R.id.module_insurance_viewer_rx_group_number)
        rxBinContainer = findViewById(R.id.module_insurance_viewer_rx_bin_container)
        rxBin = findViewById(R.id.module_insurance_viewer_rx_bin)
        rxPcnContainer = findViewById(R.id.module_insurance_viewer_rx_pcn_container)
        rxPcn = findViewById(R.id.module_insurance_viewer_rx_pcn)
        insurancePhoneContainer = findViewById(R.id.module_insurance_viewer_phone_number_container)
        insurancePhone = findViewById(R.id.module_insurance_viewer_phone_number)
        descriptionContainer = findViewById(R.id.module_insurance_viewer_description_container)
        description = findViewById(R.id.module_insurance_viewer_description)
    }

    override fun renderViewState(state: ViewState) {
        when (state) {
            is InsuranceViewerViewState.InsurancePlanLoaded -> {
                // Stored first so that the handlers set up in init act on the plan now on screen.
                plan = state.plan
                val frontImageUri = plan.getFrontImageUri(context)
                val backImageUri = plan.getBackImageUri(context)
                // Each image slot is keyed to its own URI being non-null, and the trailing lambda
                // loads that URI into the matching ImageView. Example: with a front URI and a null
                // back URI, only the front slot is shown, and addPhoto below is hidden.
                frontImageRoot.applyVisibility(frontImageUri != null
                ) { with(context).load(frontImageUri).into(frontImage, null) }
                backImageRoot.applyVisibility(backImageUri != null
                ) { with(context).load(backImageUri).into(backImage, null) }
                // The add-photo prompt is shown only when both sides lack an image; an image on
                // either side hides it.
                addPhoto.applyVisibility(frontImageUri == null && backImageUri == null)
                // The text is set even when the field is absent, so the TextView may hold an empty
                // or null value behind a hidden container.
                insuranceProviderContainer.applyVisibility(plan.insuranceProviderName.isPresent())
                insuranceProvider.text = plan.insuranceProviderName
                medicareIdContainer.applyVisibility(plan.medicareId.isPresent())
                medicareId.text = plan.medicareId
                cardTypeContainer.applyVisibility(plan.name.isPresent())
                cardType.text = plan.name
                cardIssueDateContainer.applyVisibility(plan.cardIssuedOn.isPresent())
                // Unlike the plain text rows, the date is parsed and formatted only when it is
                // present. An absent date leaves the TextView's previous text in place behind the
                // hidden container.
                if (plan.cardIssuedOn.isPresent()) {
                    cardIssueDate.text = DateUtils.formatMMMMdyyyy(DateUtils.parseDateSafely(plan.cardIssuedOn))
                }
                effectiveDateContainer.applyVisibility(plan.effectiveOn.isPresent())
                if (plan.effectiveOn.isPresent()) {
                    // effectiveOn goes through parseServerDateToLocalDate rather than
                    // parseDateSafely, and then through the same formatMMMMdyyyy formatter.
                    effectiveDate.text = DateUtils.formatMMMMdyyyy(DateUtils.parseServerDateToLocalDate(plan.effectiveOn))
                }
                // Comparing with == true treats a null flag the same as false, so the row shows
                // when at least one part is exactly true.
                entitledToContainer.applyVisibility(plan.medicarePartA == true || plan.medicarePartB == true)
                // The combined case is checked first because it would otherwise be caught by the
                // single-part branches. Example: A true and B null gives the part A string. The
                // else branch yields null only when the row above is hidden.
                entitledTo.text = when {
                    (plan.medicarePartA == true && plan.medicarePartB == true) -> getString(R.string.module_insurance_viewer_medicare_part_a_and_b)
                    plan.medicarePartA == true -> getString(R.string.module_insurance_viewer_medicare_part_a)
                    plan.medicarePartB == true -> getString(R.string.module_insurance_viewer_medicare_part_b)
                    else -> null
                }
                // The remaining rows follow the same pattern: each container's visibility comes
                // from isPresent on the field, and each text is assigned unconditionally.
                memberIdContainer.applyVisibility(plan.memberId.isPresent())
                memberId.text = plan.memberId
                groupIdContainer.applyVisibility(plan.groupId.isPresent())
                groupId.text = plan.groupId
                rxGroupIdContainer.applyVisibility(plan.rxGroupId.isPresent())
                rxGroupId.text = plan.rxGroupId
                rxBinContainer.applyVisibility(plan.bin.isPresent())
                rxBin.text = plan.bin
                rxPcnContainer.applyVisibility(plan.pcn.isPresent())
                rxPcn.text = plan.pcn
                insurancePhoneContainer.applyVisibility(plan.phoneNumber.isPresent())
                insurancePhone.text = plan.phoneNumber
                // The description is the last row and follows the same rule as the rows above it.
                descriptionContainer.applyVisibility(plan.description.isPresent())
                description.text = plan.description
            }
        }
    }
}
