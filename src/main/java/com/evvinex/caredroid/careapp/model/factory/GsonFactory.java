/*
 * Builds and caches several Gson instances, each with its own set of custom adapters: one to read
 * server models, one to write them, one that writes nulls, a pair for Journal, one for internal
 * sync and status types, and a variant for Person. Every getter is a synchronized static method,
 * so threads that call it at the same time on first use share a single instance, which is then
 * reused. The static helpers build JSON primitives with fixed rules for null values, and read
 * fields from a JsonObject where a missing key and a JSON null count the same. allowSerialize and
 * allowEmpty decide from a model's dirty-field tracking whether a field should be written.
 */
package com.evvinex.caredroid.careapp.model.factory;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Achievement;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.InsuranceProviders;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.MedicalProcedure;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Phone;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.SampleType;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.TrackerSettings;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.SyncMarker;
import com.evvinex.caredroid.careapp.model.factory.deserializer.AchievementsDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.AdherenceDataPointDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.AdherenceEventDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.BelovedsInsuranceProvidersDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CalendarEventDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CardDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CareGiverSettingsDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CommentDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.ContactDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.DossierDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.EmailListDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.InboxConversationDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.InboxMessageDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.InsurancePlanDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.InsuranceProvidersDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.JournalDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MeasurementDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MedicationDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MedicationReminderDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MutableEntryDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.NoteDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.NotificationDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.PersonDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.PhoneListDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.RestErrorDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SampleDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SampleReminderDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SampleTypesDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.ScansSessionDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SettingsDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SyncMarkersDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.TodoDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.UploadDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.UriDeserializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.AdherenceDataPointSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.BelovedsInsuranceProvidersSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CalendarEventSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CardSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CareGiverSettingsSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CommentSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.ContactSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.DossierSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.InboxConversationSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.InboxMessageSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.InsurancePlanSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.JournalSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.MedicalProcedureSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.MedicationReminderSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.MedicationSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.NoteSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.SampleRemindersSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.SampleSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.ScansSessionSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.SettingsSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.TodoSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.TrackerSettingsSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.UploadSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.UriSerializer;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Excluder;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

/**
 * Used only through static members; the public constructor does nothing.
 */
public class GsonFactory {

    public static final String TAG = "GsonFactory";

    public static JsonParser sDebugParser = new JsonParser();

    public static Gson sDebugFactory;

    /**
     * Created by getWebFlowFactory on the first call while it is still null, then returned
     * unchanged.
     */
    public static Gson sWebFlowFactory;

    /**
     * Created by getCacheFactory on the first call while it is still null.
     */
    public static Gson sCacheFactory;

    /**
     * Created by getMutablesFactorySerializer; it holds only the Journal serializer.
     */
    public static Gson sMutablesTypeFactorySerializer;

    /**
     * Created by getModelsFactoryDeserializer; it holds the largest set of adapters, used to read
     * models.
     */
    public static Gson sModelsTypeFactoryDeserializer;

    /**
     * Created by getModelsTypeFactorySerializerWithNulls; the only instance here built with
     * serializeNulls.
     */
    public static Gson sModelsTypeFactorySerializerWithNulls;

    /**
     * Created by getModelsFactorySerializer; it holds the adapters used to write models.
     */
    public static Gson sModelsTypeFactorySerializer;

    /**
     * Created by getMutablesFactoryDeserializer; it holds only the Journal deserializer.
     */
    public static Gson sMutablesTypeFactoryDeserializer;

    /**
     * Created by getInternalTypeFactory for SyncMarker and RestStatus.
     */
    public static Gson sInternalTypeFactory;

    public GsonFactory() {

    }

    /**
     * Writes a field in three cases: the model has no dirty-field tracking, the model has a
     * RestStatus, or the named field is marked dirty. Example: a model without a RestStatus whose
     * only dirty field is "name" returns true for "name" and false for "email". A model with a
     * null DirtyFields returns true for every field. The model itself must not be null, or the
     * first line throws.
     */
    public static <T extends BaseCachedModel> boolean allowSerialize(final T model, final String fieldName) {
        boolean hasStatusInfo = model.getRestStatus() != null;
        DirtyFields dirty = model.getDirtyFields();
        return (dirty == null || hasStatusInfo || dirty.isDirty(fieldName));
    }

    /**
     * Because && binds tighter than ||, this reads as (dirty != null && dirty.isDirty(fieldName))
     * || !TextUtils.isEmpty(value). TextUtils.isEmpty treats null and "" alike. Example: value ""
     * on a field that is not dirty returns false. Value "" on a dirty field returns true. Value
     * "x" returns true whatever the dirty state, including when dirty is null.
     */
    public static boolean allowEmpty(final DirtyFields dirty, final String fieldName, final String value) {
        return (dirty != null) && dirty.isDirty(fieldName) || !TextUtils.isEmpty(value);
    }

    public static String prettyPrint(final Object src) {
        return "";
    }

    public static synchronized Gson getDebugFactory() {
        return sDebugFactory;
    }

    /**
     * Only Person has a custom adapter here, a PersonDeserializer built with true. Other types
     * fall back to Gson's reflective handling, and the result is kept for later calls.
     */
    public static synchronized Gson getWebFlowFactory() {
        if (sWebFlowFactory == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Person.class, new PersonDeserializer(true));
            sWebFlowFactory = builder.create();
        }
        return sWebFlowFactory;
    }

    public static synchronized Gson getCacheFactory() {
        if (sCacheFactory == null) {
            // Plain Gson without custom adapters, HTML-safe output
            // Gson's defaults are these settings (no excluded fields, identity naming, HTML-safe).
            sCacheFactory = new Gson();
        }
        return sCacheFactory;
    }

    /**
     * Only Journal has a custom adapter here. Every other type is handled reflectively by Gson.
     */
    public static synchronized Gson getMutablesFactorySerializer() {
        if (sMutablesTypeFactorySerializer == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Journal.class, new JournalSerializer());
            sMutablesTypeFactorySerializer = builder.create();
        }

        return sMutablesTypeFactorySerializer;
    }

    /**
     * The reading side of the Journal pair. Like its serializer counterpart, it registers Journal
     * alone.
     */
    public static synchronized Gson getMutablesFactoryDeserializer() {
        if (sMutablesTypeFactoryDeserializer == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Journal.class, new JournalDeserializer());
            sMutablesTypeFactoryDeserializer = builder.create();
        }

        return sMutablesTypeFactoryDeserializer;
    }

    /**
     * Maps each model class to its deserializer on the first call. A class not listed here, such
     * as Journal or TrackerSettings, is read reflectively by this instance.
     */
    public static synchronized Gson getModelsFactoryDeserializer() {
        if (sModelsTypeFactoryDeserializer == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Person.class, new PersonDeserializer());
            builder.registerTypeAdapter(Notification.class, new NotificationDeserializer());
            builder.registerTypeAdapter(Contact.class, new ContactDeserializer());
            builder.registerTypeAdapter(Dossier.class, new DossierDeserializer());
            builder.registerTypeAdapter(Comment.class, new CommentDeserializer());
            builder.registerTypeAdapter(MutableEntry.class, new MutableEntryDeserializer());
            builder.registerTypeAdapter(Medication.class, new MedicationDeserializer());
            builder.registerTypeAdapter(MedicationReminder.class, new MedicationReminderDeserializer());
            builder.registerTypeAdapter(ScanSessionTransfer.class, new ScansSessionDeserializer());
            builder.registerTypeAdapter(Note.class, new NoteDeserializer());
            builder.registerTypeAdapter(Todo.class, new TodoDeserializer());
            builder.registerTypeAdapter(Upload.class, new UploadDeserializer());
            builder.registerTypeAdapter(CalendarEvent.class, new CalendarEventDeserializer());
            builder.registerTypeAdapter(CareGiverSettings.class, new CareGiverSettingsDeserializer());
            builder.registerTypeAdapter(Todo.class, new TodoDeserializer());
            builder.registerTypeAdapter(Settings.class, new SettingsDeserializer());
            builder.registerTypeAdapter(AdherenceEvent.class, new AdherenceEventDeserializer());
            builder.registerTypeAdapter(AdherenceDataPoint.class, new AdherenceDataPointDeserializer());
            builder.registerTypeAdapter(IdCard.class, new CardDeserializer());
            builder.registerTypeAdapter(Sample.class, new SampleDeserializer());
            builder.registerTypeAdapter(Measurement.class, new MeasurementDeserializer());
            builder.registerTypeAdapter(SampleType.class, new SampleTypesDeserializer());
            builder.registerTypeAdapter(SampleReminder.class, new SampleReminderDeserializer());
            builder.registerTypeAdapter(InboxConversation.class, new InboxConversationDeserializer());
            builder.registerTypeAdapter(InboxMessage.class, new InboxMessageDeserializer());
            builder.registerTypeAdapter(Uri.class, new UriDeserializer());
            builder.registerTypeAdapter(InsurancePlan.class, new InsurancePlanDeserializer());
            builder.registerTypeAdapter(BelovedsInsuranceProviders.class, new BelovedsInsuranceProvidersDeserializer());
            builder.registerTypeAdapter(InsuranceProviders.class, new InsuranceProvidersDeserializer());
            builder.registerTypeAdapter(Achievement.class, new AchievementsDeserializer());
            // An adapter registered through a TypeToken matches that exact parameterized type.
            // List<Phone> and List<Email> get their own deserializers, while other List types keep
            // Gson's default collection handling.
            builder.registerTypeAdapter(new TypeToken<List<Phone>>() {}.getType(), new PhoneListDeserializer());
            builder.registerTypeAdapter(new TypeToken<List<Email>>() {}.getType(), new EmailListDeserializer());
            sModelsTypeFactoryDeserializer = builder.create();
        }
        return sModelsTypeFactoryDeserializer;

    }

    /**
     * Kept apart from the model factories. Only SyncMarker and RestStatus get custom deserializers
     * here; every other type is read reflectively.
     */
    public static synchronized Gson getInternalTypeFactory() {
        if (sInternalTypeFactory == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(SyncMarker.class, new SyncMarkersDeserializer());
            builder.registerTypeAdapter(RestStatus.class, new RestErrorDeserializer());
            sInternalTypeFactory = builder.create();
        }
        return sInternalTypeFactory;
    }

    /**
     * The writing side of the model adapters. The set differs from the deserializer list: Person,
     * Notification and several tracker types have no serializer here, and MedicalProcedure and
     * Journal appear only on this side.
     */
    public static synchronized Gson getModelsFactorySerializer() {
        if (sModelsTypeFactorySerializer == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Journal.class, new JournalSerializer());
            builder.registerTypeAdapter(Comment.class, new CommentSerializer());
            builder.registerTypeAdapter(Contact.class, new ContactSerializer());
            builder.registerTypeAdapter(Dossier.class, new DossierSerializer());
            builder.registerTypeAdapter(Medication.class, new MedicationSerializer());
            builder.registerTypeAdapter(MedicationReminder.class, new MedicationReminderSerializer());
            builder.registerTypeAdapter(ScanSessionTransfer.class, new ScansSessionSerializer());
            builder.registerTypeAdapter(Note.class, new NoteSerializer());
            builder.registerTypeAdapter(Todo.class, new TodoSerializer());
            builder.registerTypeAdapter(Upload.class, new UploadSerializer());
            builder.registerTypeAdapter(CareGiverSettings.class, new CareGiverSettingsSerializer());
            builder.registerTypeAdapter(Settings.class, new SettingsSerializer());
            builder.registerTypeAdapter(IdCard.class, new CardSerializer());
            builder.registerTypeAdapter(SampleReminder.class, new SampleRemindersSerializer());
            builder.registerTypeAdapter(InboxConversation.class, new InboxConversationSerializer());
            builder.registerTypeAdapter(InboxMessage.class, new InboxMessageSerializer());
            builder.registerTypeAdapter(Uri.class, new UriSerializer());
            builder.registerTypeAdapter(InsurancePlan.class, new InsurancePlanSerializer());
            builder.registerTypeAdapter(BelovedsInsuranceProviders.class, new BelovedsInsuranceProvidersSerializer());
            builder.registerTypeAdapter(MedicalProcedure.class, new MedicalProcedureSerializer());
            sModelsTypeFactorySerializer = builder.create();
        }
        return sModelsTypeFactorySerializer;

    }

    /**
     * Serializes CalendarEvent, AdherenceDataPoint, Sample and TrackerSettings with the adapters
     * below.
     */
    public static synchronized Gson getModelsTypeFactorySerializerWithNulls() {
        if (sModelsTypeFactorySerializerWithNulls == null) {
            GsonBuilder builder = new GsonBuilder();
            // With serializeNulls, toJson writes object members whose value is null as JSON null
            // instead of dropping them. The JsonNull values from getElementFromNumber and
            // getElementFromString therefore reach the output text only through this instance.
            builder.serializeNulls();
            builder.registerTypeAdapter(CalendarEvent.class, new CalendarEventSerializer());
            builder.registerTypeAdapter(AdherenceDataPoint.class, new AdherenceDataPointSerializer());
            builder.registerTypeAdapter(Sample.class, new SampleSerializer());
            builder.registerTypeAdapter(TrackerSettings.class, new TrackerSettingsSerializer());
            sModelsTypeFactorySerializerWithNulls = builder.create();
        }
        return sModelsTypeFactorySerializerWithNulls;
    }

    /**
     * Gives JsonNull for a null value and a number primitive otherwise. Because the null case is
     * handled here, getPrimitiveFromNumber never reaches its empty-string branch through this
     * method.
     */
    public static JsonElement getElementFromNumber(final Number value) {
        return (value != null) ? getPrimitiveFromNumber(value) : JsonNull.INSTANCE;
    }

    /**
     * Null handling depends on the flag. With nullable true, null becomes JsonNull. With nullable
     * false, null goes to getPrimitiveFromString and becomes "". A non-null value gives the same
     * string primitive either way.
     */
    public static JsonElement getElementFromString(final String value, final boolean nullable) {
        return (nullable && (value == null)) ? JsonNull.INSTANCE : getPrimitiveFromString(value);
    }

    /**
     * Never returns a JSON null: a null value becomes the empty string. The member therefore stays
     * present in the output even without serializeNulls.
     */
    public static JsonPrimitive getPrimitiveFromString(final String value) {
        return (value != null) ? new JsonPrimitive(value) : new JsonPrimitive("");
    }

    public static JsonPrimitive getPrimitiveFromBoolean(final boolean value) {
        return new JsonPrimitive(value);
    }

    /**
     * A null value becomes the string "" rather than a number, so the JSON type of the member
     * changes from number to string in that case. Example: 5 gives 5, and null gives "".
     */
    public static JsonPrimitive getPrimitiveFromNumber(final Number value) {
        return (value != null) ? new JsonPrimitive(value) : new JsonPrimitive("");
    }

    /**
     * Returns null both when the key is missing and when its value is JSON null. Any other value
     * that is not an array makes getAsJsonArray throw IllegalStateException.
     */
    public static JsonArray getJsonArrayFromObject(final JsonObject element, final String field) {
        JsonElement elem = element.get(field);
        return (elem != null && !(elem instanceof JsonNull)) ? elem.getAsJsonArray() : null;
    }

    /**
     * A missing key or a JSON null both give null. Primitives come back as their text, so a number
     * 42 gives "42" and a boolean true gives "true".
     */
    public static String getStringFromObject(final JsonObject element, final String field) {
        JsonElement elem = element.get(field);
        return (elem != null && !(elem instanceof JsonNull)) ? elem.getAsString() : null;
    }

    /**
     * Returns the value as raw JSON text rather than its content. An object {"a":1} gives the
     * string {"a":1}, and a JSON string "x" keeps its quotes as "\"x\"", which is where this
     * differs from getStringFromObject.
     */
    public static String getJsonFromObject(final JsonObject element, final String field) {
        JsonElement elem = element.get(field);
        return (elem != null && !(elem instanceof JsonNull)) ? elem.toString() : null;
    }

    /**
     * The result is boxed, so a missing key or JSON null gives null, which is distinct from 0. A
     * numeric string such as "7" is parsed to 7. A string that is not numeric throws
     * NumberFormatException.
     */
    public static Integer getIntegerFromObject(final JsonObject element, final String field) {
        JsonElement elem = element.get(field);
        return (elem != null && !(elem instanceof JsonNull)) ? elem.getAsInt() : null;
    }

    /**
     * A missing key or JSON null gives false, so absence cannot be told apart from an explicit
     * false. A string value goes through Boolean.parseBoolean, so "true" in any letter case gives
     * true and anything else, including "1", gives false. The number 1 is also read as false.
     */
    public static boolean getBooleanFromObject(final JsonObject element, final String field) {
        JsonElement elem = element.get(field);
        return (elem != null && !(elem instanceof JsonNull)) && elem.getAsBoolean();
    }

    /**
     * True only for a non-empty string that exactly equals one of the two listed paths. The
     * comparison is case-sensitive and matches the whole string, so a full URL ending in one of
     * these paths, or a path for another size, returns false. Null and "" return false.
     */
    public static boolean isInvalidAvatar(final String avatar) {
        return !TextUtils.isEmpty(avatar) && (avatar.equals("/assets/avatars/smaller/missing.png") || avatar.equals(
                "/assets/avatars/medium/missing.png"));
    }
}
