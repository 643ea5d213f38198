/*
 * Drives the medical procedures list screen by turning user input into events and incoming view
 * states into UI changes. Taps on the add button, swipe-to-refresh gestures and list item
 * interactions are all pushed onto this delegate's event stream. renderViewState starts the
 * refresh spinner on RefreshStarted. For a vaccine or surgery list it stops the spinner, swaps
 * between the list and the empty placeholder, sets the toolbar title and passes the wrapped items
 * to the recycler delegate. An unsupported procedure state shows a toast and asks the module
 * callback for an edit-close-cancelled action.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.amalia.viewevent.SimpleModuleViewEvent
import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.BaseRecyclerViewDelegate
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.getbase.floatingactionbutton.AddFloatingActionButton
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.RecyclerViewHolderInteractionEvent
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import com.walmart.caredroid.R
import androidx.transition.applyVisibility
import androidx.transition.longToast

class MedicalProceduresViewDelegate(
    lifecycleOwner: LifecycleOwner,
    view: View
) : BaseCaredroidViewDelegate(lifecycleOwner, view) {

    val appToolbar: AppToolbar = findViewById(R.id.module_medical_procedures_toolbar)

    // Views
    val emptyState: View = findViewById(R.id.module_medical_procedures_empty_state)
    val recyclerView: View = findViewById(R.id.module_medical_procedures_list)
    
    /**
     * The recycler delegate shares the same recyclerView root, so item interactions reach this
     * screen only through the override below.
     */
    val recyclerViewDelegate = object : BaseRecyclerViewDelegate(
        lifecycleOwner = lifecycleOwner,
        rootView = recyclerView,
        listId = R.id.module_medical_procedures_list
    ) {

        override fun onInterceptEventChain(event: RecyclerViewHolderInteractionEvent) {
            // The base handling runs first, then the event is re-pushed. The cast expects every
            // item event in this list to be a MedicalProceduresViewEvent.
            super.onInterceptEventChain(event)

            // Forward list item events to this delegate's own event stream
            this@MedicalProceduresViewDelegate.pushEvent(event.originalEvent as MedicalProceduresViewEvent)
        }
    }

    val addBtn: AddFloatingActionButton = findViewById(R.id.module_medical_procedures_add_btn)

    // Empty State
    val emptyStateTitle: TextView = findViewById(R.id.medical_procedures_empty_body)
    val emptyStateImg: ImageView = findViewById(R.id.medical_procedures_empty_image)

    //swipeRefreshLayout
    val swipeRefreshLayout: SwipeRefreshLayoutExt = findViewById(R.id.module_medical_procedure_swipe_refresh)

    init {

        addBtn.setOnClickListener {

            pushEvent(MedicalProceduresViewEvent.AddProcedureClicked)
        }

        swipeRefreshLayout.apply {
            // Both the list and the empty placeholder are registered, so pull-to-refresh works
            // whether the list or the placeholder is showing.
            setSwipeableChildren(*arrayOf(recyclerView, emptyState))
            setOnRefreshListener {

                pushEvent(SimpleModuleViewEvent.RefreshRequest)
            }
        }
    }

    /**
     * The list and the placeholder get opposite visibility. For example, hasListEmpty = true hides
     * the list and shows the placeholder. The title text is set in both cases.
     */
    fun renderEmptyStateIfNeeded(
        hasListEmpty: Boolean,
        backgroundResource: Int,
        emptyTitleRes: Int
    ) {

        recyclerView.applyVisibility(hasListEmpty.not())
        emptyState.applyVisibility(hasListEmpty)

        emptyStateTitle.text = context.getString(emptyTitleRes)
        emptyStateImg.applyVisibility(hasListEmpty) {

            emptyStateImg.setImageResource(backgroundResource)
        }
    }

    override fun renderViewState(state: ViewState) {
        super.renderViewState(state)

        // This check stands apart from the else-if chain below because it tests a different state
        // type, so it cannot match any of those branches.
        if (state is SimpleModuleViewState.RefreshStarted) {

            swipeRefreshLayout.isRefreshing = true
        }

        if (state is MedicalProceduresViewState.VaccinesLoaded) {

            // Stopping the spinner here ends a refresh started by a swipe once the data arrives.
            swipeRefreshLayout.isRefreshing = false
            renderEmptyStateIfNeeded(
                hasListEmpty = state.vaccines.isEmpty(),
                backgroundResource = state.backgroundResource,
                emptyTitleRes = R.string.module_medical_procedures_empty_state_vaccinations
            )
            appToolbar.titleText = getString(R.string.module_vaccines_title)
            // Each MedicalProcedure is wrapped in a MedicalProcedureViewItem before it is handed
            // to the recycler delegate.
            recyclerViewDelegate.renderViewState(
                RecyclerViewState.ListLoaded(state.vaccines.map { MedicalProcedureViewItem(it) })
            )
        }
        else if (state is MedicalProceduresViewState.SurgeriesLoaded) {

            // This mirrors the vaccines branch, differing only in the source list, the empty-state
            // text and the toolbar title.
            swipeRefreshLayout.isRefreshing = false
            renderEmptyStateIfNeeded(
                hasListEmpty = state.surgeries.isEmpty(),
                backgroundResource = state.backgroundResource,
                emptyTitleRes = R.string.module_medical_procedures_empty_state_surgeries
            )
            appToolbar.titleText = getString(R.string.module_surgeries_title)
            recyclerViewDelegate.renderViewState(
                RecyclerViewState.ListLoaded(state.surgeries.map { MedicalProcedureViewItem(it) })
            )
        }
        else if (state is MedicalProceduresViewState.UnsupportedMedicalProcedure) {

            context.longToast(state.errorString)

            // The screen's own uri serves both as the person and as the target of the cancel
            // action.
            val performActionEditCloseCancelled = ModuleUri.performActionEditCloseCancelled()
                .forPerson(uri)
                .on(uri)
                .build()

            moduleCallback.onModuleActionAsked(performActionEditCloseCancelled)
        }
    }
}
