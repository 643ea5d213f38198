/*
 * Builds two constant tables once, when the class is loaded: a set of the integer content-type
 * identifiers 0 through 37, and an array of ORMLite data types that convert the structured fields
 * of cached models to and from database columns. Both fields are public static final and are
 * filled only in the static block. That block runs before any other code can read them, so readers
 * always see the complete set and array.
 */
package com.evvinex.caredroid.careapp.content;

import com.evvinex.caredroid.careapp.model.Achievement;
import com.evvinex.caredroid.careapp.model.AchievementCriteria;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.BelovedLinks;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.CategoryList;
import com.evvinex.caredroid.careapp.model.DetailsButton;
import com.evvinex.caredroid.careapp.model.ErrorAlert;
import com.evvinex.caredroid.careapp.model.IdentificationCardIdList;
import com.evvinex.caredroid.careapp.model.InsuranceCardPhoto;
import com.evvinex.caredroid.careapp.model.MedicationLinks;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.model.MedicationLocalLinks;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.ModuleSettings;
import com.evvinex.caredroid.careapp.model.ModulesList;
import com.evvinex.caredroid.careapp.model.RecommendedTracker;
import com.evvinex.caredroid.careapp.model.ScanSessionIdList;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.StringList;
import com.evvinex.caredroid.careapp.model.TrackerSettings;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.community.ActionSummary;
import com.evvinex.caredroid.careapp.model.community.MobileImageList;
import com.evvinex.caredroid.careapp.model.community.Poll;
import com.evvinex.caredroid.careapp.model.community.Post;
import com.evvinex.caredroid.careapp.model.community.Topic;
import com.evvinex.caredroid.careapp.model.community.UploadedLogo;
import com.evvinex.caredroid.careapp.model.community.UserSummary;
import com.evvinex.caredroid.careapp.model.google.AddressComponentList;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.j256.ormlite.field.types.BaseDataType;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the identifiers of all content types and the persisters of the cached models.
 */
public class ContentType {

    /**
     * Holds exactly 38 values, the contiguous range 0 to 37, so contains(n) is true only for an n
     * in that range. The reference is final, but the HashSet itself can still be changed through
     * it.
     */
    public static final Set<Integer> ALL_CONTENT_TYPES;

    /**
     * Holds 44 entries, one per persisted field type, grouped by the comments in the initializer.
     * Each entry is the object returned by that type's getSingleton() or INSTANCE.
     */
    public static final BaseDataType[] MODELS_PERSISTER;

    static {
        // Starts empty and is filled by the adds below. HashSet keeps no insertion or numeric
        // order, so code that needs the identifiers in order must sort them itself.
        ALL_CONTENT_TYPES = new HashSet<Integer>();

        // Identifiers are added one by one with no gaps. A new type continuing the sequence would
        // be 38, and it must be added here or contains() will reject it.
        ALL_CONTENT_TYPES.add(0);
        ALL_CONTENT_TYPES.add(1);
        ALL_CONTENT_TYPES.add(2);
        ALL_CONTENT_TYPES.add(3);
        ALL_CONTENT_TYPES.add(4);
        ALL_CONTENT_TYPES.add(5);
        ALL_CONTENT_TYPES.add(6);
        ALL_CONTENT_TYPES.add(7);
        ALL_CONTENT_TYPES.add(8);
        ALL_CONTENT_TYPES.add(9);
        ALL_CONTENT_TYPES.add(10);
        ALL_CONTENT_TYPES.add(11);
        ALL_CONTENT_TYPES.add(12);
        ALL_CONTENT_TYPES.add(13);
        ALL_CONTENT_TYPES.add(14);
        ALL_CONTENT_TYPES.add(15);
        ALL_CONTENT_TYPES.add(16);
        ALL_CONTENT_TYPES.add(17);
        ALL_CONTENT_TYPES.add(18);
        ALL_CONTENT_TYPES.add(19);
        ALL_CONTENT_TYPES.add(20);
        ALL_CONTENT_TYPES.add(21);
        ALL_CONTENT_TYPES.add(22);
        ALL_CONTENT_TYPES.add(23);
        ALL_CONTENT_TYPES.add(24);
        ALL_CONTENT_TYPES.add(25);
        ALL_CONTENT_TYPES.add(26);
        ALL_CONTENT_TYPES.add(27);
        ALL_CONTENT_TYPES.add(28);
        ALL_CONTENT_TYPES.add(29);
        ALL_CONTENT_TYPES.add(30);
        ALL_CONTENT_TYPES.add(31);
        ALL_CONTENT_TYPES.add(32);
        ALL_CONTENT_TYPES.add(33);
        ALL_CONTENT_TYPES.add(34);
        ALL_CONTENT_TYPES.add(35);
        ALL_CONTENT_TYPES.add(36);
        // Last identifier, giving the upper bound of 37 and the set size of 38 (0 through 37
        // inclusive).
        ALL_CONTENT_TYPES.add(37);

        // Entries are obtained in two ways, getSingleton() for the first group and the INSTANCE
        // field from the Community group onward, but both yield one object per type. Several
        // owners contribute more than one entry through nested types: InfoSuggestion
        // (ArrayPersister and Persister), ScanSessionTransfer, AdherenceEvent, Post, Topic and
        // Achievement. Adding a model field of a new structured type means adding its persister to
        // this array.
        MODELS_PERSISTER = new BaseDataType[]{ModuleSettings.Persister.getSingleton(),
                DirtyFields.Persister.getSingleton(),
                RestStatus.Persister.getSingleton(),
                MedicationLinks.Persister.getSingleton(),
                MedicationReminderList.Persister.getSingleton(),
                State.Persister.getSingleton(),
                MedicationLocalLinks.Persister.getSingleton(),

                // Scan sessions
                ScanSessionTransfer.Uuids.Persister.getSingleton(),
                ScanSessionTransfer.UploadedScanIds.Persister.getSingleton(),

                // Modules
                ModulesList.Persister.getSingleton(),

                AdherenceEvent.AdherenceDataPointsLinks.Persister.getSingleton(),
                AdherenceDataPoint.MedicationLink.Persister.getSingleton(),

                InfoSuggestion.ArrayPersister.getSingleton(),
                InfoSuggestion.Persister.getSingleton(),

                CalendarEventLinks.Persister.getSingleton(),

                AddressComponentList.Persister.getSingleton(),
                MedicationList.Persister.getSingleton(),
                ScanSessionIdList.Persister.getSingleton(),
                IdentificationCardIdList.Persister.getSingleton(),

                // Card
                CardData.Persister.getSingleton(),
                StringList.Persister.getSingleton(),

                // Details
                DetailsButton.Persister.getSingleton(),
                CategoryList.Persister.getSingleton(),

                // Community
                UploadedLogo.Persister.INSTANCE,
                UserSummary.Persister.INSTANCE,
                ActionSummary.Persister.INSTANCE,
                Post.ActionSummaryList.Persister.INSTANCE,
                Post.PollsList.Persister.INSTANCE,
                MobileImageList.Persister.INSTANCE,
                Post.PollsVotesMap.Persister.INSTANCE,
                Post.ReplyToUser.Persister.INSTANCE,
                Topic.PostIds.Persister.INSTANCE,
                Topic.Poster.Persister.INSTANCE,
                Topic.PosterList.Persister.INSTANCE,
                Topic.Details.Persister.INSTANCE,
                Poll.OptionList.Persister.INSTANCE,

                BelovedLinks.Persister.INSTANCE,

                RecommendedTracker.RecommendedTrackerReasons.Persister.INSTANCE,

                InsuranceCardPhoto.Persister.INSTANCE,
                AchievementCriteria.Persister.INSTANCE,
                Achievement.AchievementCriteriaList.Persister.INSTANCE,
                Achievement.ActionButton.Persister.INSTANCE,
                ErrorAlert.Persister.INSTANCE,

                TrackerSettings.TrackerTargets.Persister.INSTANCE};
    }
}
