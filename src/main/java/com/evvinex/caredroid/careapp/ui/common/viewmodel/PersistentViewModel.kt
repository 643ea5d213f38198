/*
 * Reloads the current person when a watched model class changes, and files a bug report for any
 * class it does not watch.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel

abstract class PersistentViewModel : BaseViewModel() {

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        val datasToObserveClasses = observableModels()

        when {
            datasToObserveClasses.contains(dataClass) -> {
                // This cast throws ClassCastException for a subclass that is not a
                // CurrentPersonViewModel.
                this as CurrentPersonViewModel

                SettingsController.getInstance().currentPersonLocalId.let { localId ->
                    if (localId != 0L) {
                        loadFullPersonAndDispatchChanges(localId, 500L, null)
                    }
                }
            }
            // Acts as the else branch: with the inherited empty observableModels, every change
            // lands here and is reported.
            !datasToObserveClasses.contains(dataClass) -> {
                CareDroidBugReport.report(IllegalStateException("Unable to load data for $dataClass"))
            }
        }
    }
}
