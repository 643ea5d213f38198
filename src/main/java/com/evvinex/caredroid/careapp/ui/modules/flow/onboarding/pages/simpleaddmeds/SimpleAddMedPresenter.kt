/*
 * Keeps an editable list of simple medication entries for an onboarding page and turns view events
 * into list states pushed to the view. Add and remove events change the list and push an
 * item-level state. Skip and next-page requests end with FlowNavigation.Next on
 * flowNavigationLiveData. A next-page request first checks that an entry has a non-blank name,
 * that a current person is loaded and that the network is online. Only then does it record
 * analytics and save each entry as a Medication with reminders on an IO coroutine, and afterwards
 * switch to the UI dispatcher to sync and navigate.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds

import android.support.v4.media.MediaDescriptionCompatApi21.Builder.obtainCurrentPersonViewModel
import androidx.lifecycle.MutableLiveData
import androidx.transition.createReminder
import androidx.transition.isPresent
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.SimpleAddMed
import com.evvinex.caredroid.careapp.model.emptySimpleMedWithCommonReminders
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowNavigation
import com.evvinex.caredroid.careapp.ui.modules.reminders.ReminderBucket
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.evvinex.caredroid.networksupport.NetworkController
import com.talmetec.amalia.core.ListViewState
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.ViewDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SimpleAddMedPresenter : BaseCareDroidPresenter() {

    /**
     * Starts with one entry, so the page never opens with an empty list.
     */
    val data: MutableList<SimpleAddMed> = mutableListOf(emptySimpleMedWithCommonReminders)

    val flowNavigationLiveData = MutableLiveData<FlowNavigation>()

    override fun onBindViewDelegate(viewDelegate: ViewDelegate) {
        // Pushes a copy of the list, so later edits to data do not change the list already handed
        // to the view.
        pushState(ListViewState.DataLoaded(data.toMutableList()))
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is SimpleAddMedViewEvent.AddMedication -> {
                val added = emptySimpleMedWithCommonReminders
                data.add(added)
                pushState(ListViewState.ItemAdded(added))
            }
            is SimpleAddMedViewEvent.RemoveMedication -> {
                val viewItem = event.viewItem
                // remove drops only the first entry equal to the item's medication and does
                // nothing if none matches, but the removed state is pushed either way.
                data.remove(viewItem.medication)
                pushState(ListViewState.ItemRemoved(viewItem))
            }
            is SimpleAddMedViewEvent.Skip -> {
                handleNextPageRequest(true)
            }
            is SimpleAddMedViewEvent.NextPage -> {
                handleNextPageRequest(false)
            }
        }
    }

    /**
     * With skip true the page advances at once with nothing saved. Otherwise a failed check ends
     * in a pushed state rather than navigation: ConfirmationRequired when every name is blank or
     * the list is empty, and NetworkRequired when offline.
     */
    fun handleNextPageRequest(skip: Boolean) {
        if (skip) {
            flowNavigationLiveData.value = FlowNavigation.Next
        } else {
            val validNames = data.any { it.name.isNotBlank() }
            if (!validNames) {
                pushState(ListViewState.ConfirmationRequired())
            } else {
                // A missing current person throws instead of pushing a state, so the caller gets
                // an exception rather than a message on the page.
                val person: Person = obtainCurrentPersonViewModel()
                    .currentPersonLiveData.value
                    ?: throw IllegalStateException("There is no current person loaded. Did the care task fail?")
                val isOnline = !NetworkController.getInstance().isOffline
                if (!isOnline) {
                    pushState(ListViewState.NetworkRequired())
                } else {
                    // Saving runs on IO_POOL_DISPATCHER in a new scope created for this call.
                    CoroutineScope(IO_POOL_DISPATCHER).launch {
                        data.asSequence().filter { it.name.isNotBlank() }.forEach { med ->
                            val remindersCount = med.getReminderCount()
                            if (med.morningReminder) trackReminderAdded("Morning", "08:00")
                            if (med.afternoonReminder) trackReminderAdded("Afternoon", "12:00")
                            if (med.eveningReminder) trackReminderAdded("Evening", "17:00")
                            if (med.nightReminder) trackReminderAdded("Bedtime", "20:00")

                            Analytics.builder().itemAdded("Medication").apply {
                                customProperty("Source", "Onboarding")
                                customProperty("Reminders count", remindersCount)
                            }.trackEvent()
                        }
                        // Persisting is a second pass, filtered by isPresent. Each entry becomes a
                        // Medication for the person, gets one reminder per set flag, and is
                        // written through the syncable DAO with createOrUpdate.
                        data.asSequence().filter { it.name.isPresent() }.forEach {
                            val medication = it.createRealMed(person)
                            if (it.morningReminder) medication.reminders.add(
                                createReminder(
                                    person.id,
                                    ReminderBucket.MorningReminder()
                                )
                            )
                            if (it.afternoonReminder) medication.reminders.add(
                                createReminder(
                                    person.id,
                                    ReminderBucket.AfternoonReminder()
                                )
                            )
                            if (it.eveningReminder) medication.reminders.add(
                                createReminder(
                                    person.id,
                                    ReminderBucket.EveningReminder()
                                )
                            )
                            if (it.nightReminder) medication.reminders.add(
                                createReminder(
                                    person.id,
                                    ReminderBucket.BedtimeReminder()
                                )
                            )

                            Content.get().getSyncableDao(Medication::class.java, false)
                                .createOrUpdate(medication)
                        }
                        // Sync and navigation run only after every selected entry is written, and
                        // on the UI dispatcher because LiveData.value may only be set on the main
                        // thread.
                        withContext(UI_DISPATCHER) {
                            UiUtils.sync(ContextHolder.application, person.localId, *arrayOf(2))
                            flowNavigationLiveData.value = FlowNavigation.Next
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one reminder event tagged with the Onboarding source, the bucket label and the time
     * string passed in.
     */
    fun trackReminderAdded(bucket: String, time: String) {
        Analytics.builder().itemAdded("Medication reminder").apply {
            customProperty("Global bucket", bucket)
            customProperty("Source", "Onboarding")
            customProperty("Time", time)
        }.trackEvent()
    }

}
