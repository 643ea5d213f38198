@file:JvmName("EvviNexDatabaseHelperKt")

package com.evvinex.caredroid.careapp.content

import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.AdherenceEvent
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.CareGiverSettings
import com.evvinex.caredroid.careapp.model.Comment
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Helper
import com.evvinex.caredroid.careapp.model.IdCard
import com.evvinex.caredroid.careapp.model.InboxConversation
import com.evvinex.caredroid.careapp.model.InboxMessage
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.Invitation
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.LocalNotification
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Metadata
import com.evvinex.caredroid.careapp.model.Note
import com.evvinex.caredroid.careapp.model.Notification
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.model.Todo
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.Upload
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.trackers.Measurement

/**
 * Every model class the EvviNex database helper is built with; a model left out of this array is
 * not part of that schema.
 */
@JvmField
val EVVINEX_MODELS: Array<Class<out BaseCachedModel>> = arrayOf(Person::class.java,
        Dossier::class.java,
        Contact::class.java,
        Journal::class.java,
        Comment::class.java,
        Helper::class.java,
        Medication::class.java,
        Invitation::class.java,
        Notification::class.java,
        Note::class.java,
        Todo::class.java,
        Upload::class.java,
        Metadata::class.java,
        CalendarEvent::class.java,
        CareGiverSettings::class.java,
        Settings::class.java,
        LocalNotification::class.java,
        ScanSessionTransfer::class.java,
        AdherenceEvent::class.java,
        AdherenceDataPoint::class.java,
        IdCard::class.java,
        Sample::class.java,
        Measurement::class.java,
        SampleReminder::class.java,
        InboxConversation::class.java,
        InboxMessage::class.java,
        InsuranceProviders::class.java,
        BelovedsInsuranceProviders::class.java,
        InsurancePlan::class.java,
        RecommendedTracker::class.java,
        Streak::class.java,
        Achievement::class.java,
        MedicalProcedure::class.java,
        TrackerSettings::class.java)
