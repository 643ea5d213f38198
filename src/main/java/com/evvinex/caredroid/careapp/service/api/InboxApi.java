/*
 * get first sends the unsent messages of conversations the server already has, then fetches the
 * conversations and then the messages, so each message's conversation is stored before the message
 * is handled. post sends a new conversation together with its first unsent message. InboxHandler
 * reads every response and stores what it finds under the person's local id. A local message is
 * deleted once it has been sent, because the server's copy comes back later in the messages.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.factory.serializer.InboxMessageSerializer;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;

/**
 * The inbox of a person (content type 23, InboxConnector): its conversations
 * ({@code people/{id}/conversations}, answered as {"conversations": [...]}) and their messages
 * ({@code people/{id}/messages}, answered as {"messages": [...]}, each naming its conversation_id).
 * A new conversation is posted with its first message (InboxConversationSerializer puts it under
 * "links"); a new message of a conversation the server knows is posted to
 * {@code people/{id}/conversations/{conversation id}/messages}.
 */
public final class InboxApi extends BelovedsModuleApi
{
	/**
	 * mOwnerId is the person's local id that every parsed row is filed under; mBackReferenceId is
	 * passed as the anchor of each conversation the handler stores.
	 */
	public static class InboxHandler extends BaseJsonHandler
	{
		public InboxHandler(long ownerId)
		{
			super(ownerId);
		}

		/**
		 * Used by post, with the local id of the conversation being sent as backReferenceId.
		 */
		public InboxHandler(long ownerId, long backReferenceId)
		{
			super(ownerId, backReferenceId);
		}

		@Override
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException
		{
			// Closed in the finally block with closeQuietly whether parsing succeeds or throws.
			final JsonReader jsonReader = new JsonReader(response.mReader);
			try
			{
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();
				// Only a full GET of the conversations lists all of them; the others would prune the rest.
				final boolean listsConversations = request.mHttpMethod == HttpRequest.Method.GET;
				// Gathered before the body is read from this person's stored conversations
				// (person_local_id = mOwnerId); handleConversations removes each id the response
				// names, so what is left is what deleteStaleRefs may delete.
				final ContentProcessor.StaleRefs stales = ContentProcessor.getStaleRefs(content, InboxConversation.class, "person_local_id", mOwnerId);
				// Needed because the messages request is also a GET: its body has no
				// "conversations" key, and without this flag it would delete every stored
				// conversation of the person.
				boolean sawConversations = false;

				jsonReader.beginObject();
				while (jsonReader.hasNext())
				{
					final String name = jsonReader.nextName();
					// Keys may come in any order; any key other than these two is skipped with
					// skipValue.
					if (name.equals("conversations"))
					{
						sawConversations = true;
						handleConversations(content, jsonReader, gson, mOwnerId, mBackReferenceId, stales);
					}
					else if (name.equals("messages"))
					{
						handleMessages(content, jsonReader, gson, mOwnerId);
					}
					else
					{
						jsonReader.skipValue();
					}
				}
				jsonReader.endObject();
				// Deletion runs only after endObject, so a body that fails to parse throws before
				// any stale conversation is removed. A POST never prunes, because
				// listsConversations is false for it.
				if (listsConversations && sawConversations)
				{
					ContentProcessor.deleteStaleRefs(content, InboxConversation.class, stales);
				}
			}
			catch (final JsonParseException | SQLException | IOException e)
			{
				// JSON, database and IO failures all become one HandlerException that carries the
				// request; nothing here undoes the rows already handled.
				throw new HandlerException(request, "Failed to parse: InboxHandler", e);
			}
			finally
			{
				IOUtils.closeQuietly(jsonReader);
			}
		}

		/**
		 * personLocalId overwrites whatever Gson read for that field, so every conversation is
		 * filed under this handler's person.
		 */
		public static void handleConversations(Content content, JsonReader jsonReader, Gson gson, long personLocalId, long anchor, ContentProcessor.StaleRefs refs) throws SQLException, IOException
		{
			final InboxConversationDao dao = (InboxConversationDao) content.getBaseDao(InboxConversation.class);
			jsonReader.beginArray();
			while (jsonReader.hasNext())
			{
				final InboxConversation conversation = gson.fromJson(jsonReader, InboxConversation.class);
				conversation.setPersonLocalId(personLocalId);
				ContentProcessor.handle(dao, conversation, anchor);
				// Runs for every conversation in the array, including ones handle has just
				// written.
				refs.remove(conversation.getId());
			}
			jsonReader.endArray();
		}

		/** Each message joins its conversation (by the server's conversation_id) and the person's inbox. */
		public static void handleMessages(Content content, JsonReader jsonReader, Gson gson, long personLocalId) throws SQLException, IOException
		{
			final InboxConversationDao conversationDao = (InboxConversationDao) content.getBaseDao(InboxConversation.class);
			final InboxMessageDao dao = (InboxMessageDao) content.getBaseDao(InboxMessage.class);
			jsonReader.beginArray();
			while (jsonReader.hasNext())
			{
				final InboxMessage message = gson.fromJson(jsonReader, InboxMessage.class);
				// The handler's person is used only when the parsed message left the field at 0; a
				// non-zero value from the JSON is kept.
				if (message.mPersonLocalId == 0)
				{
					message.setPersonLocalId(personLocalId);
				}
				// Joins the message to its conversation by the server's conversation_id
				// (mConversationId), looked up through conversationDao.
				ContentProcessor.handle(conversationDao, InboxConversation.class, message.mConversationId, dao, message, null, 0);
			}
			jsonReader.endArray();
		}
	}

	public InboxApi()
	{}

	@Override
	public LinkedItems get(Context context, Session session, SyncParameters syncParameters, Person parent)
	{
		// Sends first, so the server's copies of these messages come back in the messages GET
		// below, while the local new copies have already been deleted.
		postNewMessages(session, parent);

		HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		HttpRequest request = AppHelper.buildPersonRequest(builder, "people", parent, "conversations");
		request.setHandler(new InboxHandler(parent.getLocalId()));
		request.mPersonId = parent.getId();
		// This result is not returned; only the messages request's LinkedItems, from
		// AppHelper.executeRequest, goes back to the caller.
		HttpExecutor.getInstance().execute(request);

		builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		request = AppHelper.buildPersonRequest(builder, "people", parent, "messages");
		request.setHandler(new InboxHandler(parent.getLocalId()));
		request.mPersonId = parent.getId();
		return AppHelper.executeRequest(request);
	}

	@Override
	public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person parent, BaseModel child)
	{
		// child must be an InboxConversation; any other model throws ClassCastException here.
		final InboxConversation conversation = (InboxConversation) child;
		final InboxMessageDao messageDao = (InboxMessageDao) Content.get().getBaseDao(InboxMessage.class);
		final List<InboxMessage> firstMessages = BaseDaoQueries.newMessagesOf(messageDao, conversation.getLocalId());
		// Only the first unsent message goes with the conversation; with none, mMessage is null
		// and the conversation is sent alone. Example: with two unsent messages, the first goes
		// here and the second stays new until a later get, once the conversation has its server
		// id, sends it through postNewMessages.
		conversation.mMessage = firstMessages.isEmpty() ? null : firstMessages.get(0);

		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.POST;
		final HttpRequest request = AppHelper.buildPersonRequest(builder, "people", parent, "conversations");
		// Uses the conversation's own person local id rather than the parent's, and passes its
		// local id as the anchor for the returned conversation.
		request.setHandler(new InboxHandler(conversation.getPersonLocalId(), conversation.getLocalId()));
		request.mContent = conversation.serializeForPost();
		request.mPersonId = parent.getId();
		final LinkedItems items = AppHelper.executeRequest(request);
		// The server keeps the first message; its copy comes back with the messages.
		if (conversation.mMessage != null)
		{
			// Runs only after executeRequest returns; unchecked turns a failed delete into a
			// RuntimeException that leaves post.
			BaseDaoQueries.unchecked(() -> messageDao.delete(conversation.mMessage));
		}
		return items;
	}

	/** The new messages of this person's conversations that the server already knows. */
	public void postNewMessages(Session session, Person person)
	{
		final InboxConversationDao conversationDao = (InboxConversationDao) Content.get().getBaseDao(InboxConversation.class);
		final InboxMessageDao messageDao = (InboxMessageDao) Content.get().getBaseDao(InboxMessage.class);
		// Only conversations with a server id (id not null); a conversation not yet posted keeps
		// its messages for post, which sends the first one.
		final List<InboxConversation> conversations = BaseDaoQueries.unchecked(() ->
				conversationDao.queryBuilder().where().eq("person_local_id", person.getLocalId()).and().isNotNull("id").query());
		for (InboxConversation conversation : conversations)
		{
			for (InboxMessage message : BaseDaoQueries.newMessagesOf(messageDao, conversation.getLocalId()))
			{
				final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
				builder.mSession = session;
				builder.mMethod = HttpRequest.Method.POST;
				builder.append("people");
				builder.append(person.getId());
				builder.append("conversations");
				builder.append(conversation.getId());
				builder.append("messages");
				final HttpRequest request = builder.build();
				request.setHandler(new InboxHandler(person.getLocalId()));
				request.mContent = InboxMessageSerializer.toJsonElement(message, true).toString();
				request.mPersonId = person.getId();
				// The message is deleted only after execute returns.
				HttpExecutor.getInstance().execute(request);
				// The server's copy of the message comes back with the messages.
				BaseDaoQueries.unchecked(() -> messageDao.delete(message));
			}
		}
	}

	/** Small queries of the inbox tables. */
	static final class BaseDaoQueries
	{
		/**
		 * Lets a lambda throw the checked SQLException that ORMLite's query and delete calls
		 * declare.
		 */
		interface SqlCall<T>
		{
			T call() throws SQLException;
		}

		static <T> T unchecked(SqlCall<T> call)
		{
			try
			{
				return call.call();
			}
			catch (SQLException e)
			{
				// Wrapping it with the SQLException as its cause means get, post and
				// postNewMessages need no throws clause; any database failure ends the whole call.
				throw new RuntimeException(e);
			}
		}

		/** The messages of a conversation written on this phone and not sent yet. */
		static List<InboxMessage> newMessagesOf(InboxMessageDao dao, long conversationLocalId)
		{
			// All four conditions must hold, so drafts and deleted messages are never sent; an
			// empty list comes back when none match. No order is set, so the message post treats
			// as first follows the database's row order.
			return unchecked(() -> dao.queryBuilder().where().eq("conversation_local_id", conversationLocalId)
					.and().eq("is_new", true).and().eq("is_draft", false).and().eq("is_deleted", false).query());
		}
	}
}
