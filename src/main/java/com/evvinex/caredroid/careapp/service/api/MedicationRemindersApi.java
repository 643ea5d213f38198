/*
 * Creates and deletes a person's medication reminders on the server. Each call builds its URI path
 * segment by segment, attaches a MedicationReminderHandler keyed to the person's local id, and
 * runs it through HttpExecutor. post then returns the handler's LinkedItems, which holds the
 * reminders parsed from the response.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.contract.MedicationRemindersContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

import java.io.Reader;
import java.util.List;

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;

@SuppressLint("LogTagMismatch")
public final class MedicationRemindersApi
{
    // CRUD operations

    public void delete(Session session, Person person, Medication drug, MedicationReminder drugReminder)
    {
        HttpRequest.Builder uriBuilder = HttpRequest.Builder.newUri();
        uriBuilder.mSession = session;
        uriBuilder.mMethod = HttpRequest.Method.DELETE;
        uriBuilder.append("people");
        uriBuilder.append(person.getId());
        uriBuilder.append("medication_reminders");
        uriBuilder.append(drugReminder.getId());
        // The medications segment and the drug id come after the reminder id, giving
        // people/{person}/medication_reminders/{reminder}/medications/{drug}.
        uriBuilder.append("medications");
        uriBuilder.append(drug.getId());
        HttpRequest httpRequest = uriBuilder.build();
        httpRequest.setHandler(new MedicationReminderHandler(person));
        httpRequest.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(httpRequest);
    }

    public LinkedItems post(Session session, Person person, MedicationReminder drugReminder)
    {
        HttpRequest.Builder uriBuilder = HttpRequest.Builder.newUri();
        uriBuilder.mSession = session;
        uriBuilder.mMethod = HttpRequest.Method.POST;
        uriBuilder.append("people");
        uriBuilder.append(person.getId());
        uriBuilder.append("medication_reminders");
        HttpRequest httpRequest = uriBuilder.build();
        MedicationReminderHandler handler = new MedicationReminderHandler(person);
        httpRequest.setHandler(handler);
        httpRequest.mContent = drugReminder.serializeForPost();
        httpRequest.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(httpRequest);
        // Returns the handler's own LinkedItems object. It holds the created reminders only if
        // parse ran on this handler during execute; otherwise it stays empty.
        return handler.mLinkedItems;
    }

    // Handler

    public static class MedicationReminderHandler extends BaseJsonHandler
    {
        // Fields

        public LinkedItems mLinkedItems;

        // Constructor

        public MedicationReminderHandler(Person belovedModel)
        {
            super(belovedModel.getLocalId());
            // A fresh collection per handler, so results from different requests never mix.
            mLinkedItems = new LinkedItems();
        }

        @Override
        public void parse(Context context, HttpRequest httpRequest, HttpResponse httpResponse, Content content) throws HandlerException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("MedicationReminderHandler", AppHelper.newStringBuilder("request=").append(httpRequest.toString()).toString());
            }
            // Open reader
            Reader reader = httpResponse.mReader;
            try
            {
                // Parse json
                MedicationRemindersContract.Response response = GsonFactory.getModelsFactoryDeserializer().fromJson(reader, MedicationRemindersContract.Response.class);
                List<MedicationReminder> reminders = response.getRemindersList();
                // An empty reminder list counts as a failure. The HandlerException thrown here is
                // caught just below and wrapped again under the generic message.
                if (!reminders.isEmpty())
                {
                    mLinkedItems.putAll(MedicationReminder.class, reminders);
                }
                else
                {
                    throw new HandlerException(httpRequest, "Failed to parse the created reminder");
                }
            }
            catch (Exception ex)
            {
                // Every failure, including a null result from fromJson on an empty body, leaves as
                // a HandlerException that carries the request. The reader is closed either way.
                throw new HandlerException(httpRequest, "Failed to parse: MedicationReminderHandler", ex);
            }
            finally
            {
                // Close reader
                IOUtils.closeQuietly(reader);
            }
        }
    }
}
