/*
 * Defines the toolbar's view state: its only case carries the loaded person and its beloveds'
 * local ids.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import com.evvinex.caredroid.careapp.model.Person
import com.talmetec.amalia.core.ViewState

sealed class AppToolbarState : ViewState {
    class PersonReady(
        val person: Person,
        val belovedIds: List<Long>
    ) : AppToolbarState()
}
