/*
 * Syncs a Person's contacts through the base connector, posting start, finish and failure events
 * keyed by the person's local id. Create, update and delete are each filtered so that a contact
 * for which isContactForPerson is true is never sent; those calls simply return. Before a create,
 * the contact's medium avatar is cleared. A not-found server error on update posts a "modification
 * discarded" notice.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ContactsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.ContactsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class ContactsConnector extends BelovedModuleConnector<Person, Contact, ContactsApi>
{

    /**
     * The single entity type name this connector reports through supportedEntities.
     */
    public static final String[] SUPPORTED_ENTITIES = new String[] { "contact" };

    public ContactsConnector()
    {
        super("ContactsConnector", new ContactsApi(), "person_local_id", true);
    }

    @Override
    public void onStart(Person parentModel)
    {
		EventProvider.BUS.post(ContactsSyncEvent.start(parentModel.getLocalId()));
    }

    @Override
    public void onFinish(Person parentModel)
    {
        EventProvider.BUS.post(ContactsSyncEvent.finish(parentModel.getLocalId()));
    }

    @Override
    public void onFailed(Person parentModel, Exception e)
    {
		Person person = parentModel;
		// The failure event carries a CareAppException naming the person, with the original
		// exception as its cause.
		EventProvider.BUS.post(ContactsSyncEvent.failed(person.getLocalId(),
				new CareAppException(AppHelper.appendModel(person,
						AppHelper.newBuilder("Error while loading the contact for the id=")), e)));
    }

	@Override
	public void postEntity(Context context, Content content, Session session, SyncParameters syncParameters,
						   Person parentModel, Contact cachedModel)
	{
		Person person = parentModel;
		Contact contact = cachedModel;
		// A contact marked as the person's own contact is never uploaded by this connector.
		if ( ! contact.isContactForPerson())
		{
			// Clears the medium avatar on the passed contact object before upload, so the cached
			// model itself is changed.
			contact.setAvatarMedium(null);
			super.postEntity(context, content, session, syncParameters, person, contact);
		}
	}

	@Override
	public void putEntity(Context context, Content content, Session session, SyncParameters syncParameters,
						  Person parentModel, Contact cachedModel)
	{
		Person person = parentModel;
		Contact contact = cachedModel;
		// Same guard as postEntity: the person's own contact entry is skipped on update.
		if ( ! contact.isContactForPerson())
		{
			super.putEntity(context, content, session, syncParameters, person, contact);
		}
	}

	@Override
	public void deleteEntity(Context context, Content content, Session session, SyncParameters syncParameters,
							 Person parentModel, Contact cachedModel)
	{
		Person person = parentModel;
		Contact contact = cachedModel;
		// Same guard for deletion; the person's own contact is never deleted remotely here.
		if ( ! contact.isContactForPerson())
		{
			super.deleteEntity(context, content, session, syncParameters, person, contact);
		}
	}

    @Override
    public void broadcastPutException(Context context, Content content, Exception exception, Contact cachedModel)
    {
        // Requires both ServerException and NotFoundException; any other update failure produces
        // no notice.
        if (exception instanceof ServerException && exception instanceof NotFoundException)
        {
			AppHelper.postEntityGone(context.getString(R.string.module_contact_sync_modification_discards),
					EventProvider.BUS);
        }
    }

    /**
     * Create failures are swallowed without any broadcast.
     */
    @Override
    public void broadcastPostException(Context context, Content content, Exception e, Contact cachedModel)
    {
    }

    @Override
    public String[] supportedEntities()
    {
        return SUPPORTED_ENTITIES;
    }

}
