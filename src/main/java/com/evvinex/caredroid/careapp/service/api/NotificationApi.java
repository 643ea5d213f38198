/*
 * Fetches the user's notifications and mirrors them into the local store. NotificationsHandler
 * first marks every stored notification as stale. It then reads each array element and decides
 * from the stored highest read sequence whether the notification is new. It records whether push
 * delivery already showed it, then merges it into the database while preserving the confirmed,
 * notified and received_push columns. After a GET, each unconfirmed notification that points at a
 * module item queues a partial sync for that person and content type, and stale rows are deleted.
 * A SyncEndListener registered on the main thread then signals notification content changes once
 * syncing stops.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.controller.PushNotificationController;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import lombok.SneakyThrows;

public final class NotificationApi
{

	public static class NotificationsHandler extends BaseJsonHandler
	{
		/**
		 * Columns that the merge callback below keeps from srcModel when a notification is already
		 * stored, instead of taking them blindly from the server payload.
		 */
		public static final String[] MERGED_COLUMNS = {
				"confirmed",
				"notified",
				"received_push" };

		@SneakyThrows
		public static void handleNotifications(Context context, Content content, JsonReader jsonReader, Gson gson, ContentProcessor.StaleRefs stales, HttpRequest request) throws SQLException
		{
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("CZSync", "Start handling notifications");
			}

			// A set, so that several new notifications for the same person and content type
			// trigger one partial sync rather than one per notification.
			final Set<Pair<Long, Integer>> modulesNeedRefresh = new HashSet<Pair<Long, Integer>>();

			final boolean isGETRequest = request.mHttpMethod == HttpRequest.Method.GET;

			final NotificationDao notificationsDao = (NotificationDao) content.getBaseDao(Notification.class);

			// Retrieve highest seq read at now
			final Settings settings = content.getBaseDao(Settings.class).queryBuilder()
				.where()
				.eq("id", "singleton")
				.queryForFirst();
			// With no singleton settings row this is null, and every notification that has a seq
			// then counts as new.
			final String highestSeqRead = settings != null ? settings.getHighestNotificationSeqRead() : null;

			// Retrieve notification id not handled into drawer at
			final Set<String> push = PushNotificationController.getInstance().getNotificationIds();
			// The ids are cleared right after being read, so each pending push id is consumed by a
			// single handling pass.
			PushNotificationController.getInstance().clearNotificationIds();

			Notification notification = null;

			// Fetch every notification
			jsonReader.beginArray();
			{
				while (jsonReader.hasNext())
				{
					notification = gson.fromJson(jsonReader, Notification.class);

					// notifications are considered as just been read by the user if they are lower than the highest seq read when fetching from the server
					final boolean isNewNotification = notification.getSeq() != null && (highestSeqRead == null || notification.getSeq().compareTo(highestSeqRead) > 0);
					notification.setIsConfirmed(!isNewNotification);
					notification.setIsNotified(!isNewNotification);

					// If the notification have already been received by the push service (so, android notif bar)
					notification.setReceivedPush(push.contains(notification.getId()));

					ContentProcessor.handle(notificationsDao, notification, new ContentProcessor.MergeCallback()
					{

						@Override
						public String[] columnsForMerge()
						{
							return MERGED_COLUMNS;
						}

						@Override
						public void merge(BaseCachedModel srcModel, BaseCachedModel dstModel)
						{
							final Notification srcNotif = (Notification) srcModel;
							final Notification dstNotif = (Notification) dstModel;

							dstNotif.setIsConfirmed(srcNotif.isConfirmed());
							dstNotif.setIsNotified(srcNotif.isNotified());
							// received_push is only ever raised here, never cleared, so a stored
							// true survives a fetched false.
							if (srcNotif.isReceivedPush())
							{
								dstNotif.setReceivedPush(srcNotif.isReceivedPush());
							}
						}
					});

					final String itemPath = notification.getItemPath();
					// Only GET responses queue refreshes, and only for unconfirmed notifications
					// that carry an item path.
					if (isGETRequest && !notification.isConfirmed() && !TextUtils.isEmpty(itemPath))
					{
						final Uri uri = ModuleCiUri.fromItemPath(itemPath);
						final ModuleResolver resolver = ModulesProvider.getInstance().getResolver(uri);
						if (resolver != null)
						{
							final int type = resolver.mConfig.getContentType();
							final BaseCachedModel person = resolver.getPerson(uri);
							// A content type of -1 or a missing person means no module can be
							// refreshed, so the notification is skipped.
							if (person != null && type != -1)
							{
								final Pair<Long, Integer> moduleRefresh = new Pair<Long, Integer>(person.getLocalId(), type);
								modulesNeedRefresh.add(moduleRefresh);
							}
						}
					}

					// Removal is by server id; whatever stays in stales is deleted after a GET.
					stales.remove(notification.getId());
				}
			}
			jsonReader.endArray();

			if (isGETRequest)
			{
				// Registration is posted to the main-looper handler, so the listener is added on
				// the main thread.
				SyncEndListener.sHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						EventProvider.BUS.register(new SyncEndListener());
					}
				});
				if (!modulesNeedRefresh.isEmpty())
				{
					for (final Pair<Long, Integer> moduleRefresh : modulesNeedRefresh)
					{
						// first is the person's local id and second the module content type
						// collected above.
						SyncService.syncPartialForPerson(context, moduleRefresh.first, moduleRefresh.second);
					}
				}
			}

			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("CZSync", "End handling notifications");
			}
		}

		/**
		 * Selects only the _id and id columns and applies no owner filter, so every stored
		 * notification starts out stale.
		 */
		public final ContentProcessor.StaleRefs getNotificationStalesList(Content content) throws SQLException
		{
			final ContentProcessor.StaleRefs stales = new ContentProcessor.StaleRefs();
			QueryBuilder<Notification, ?> builder = content.getBaseDao(Notification.class).queryBuilder();
			builder.selectColumns("_id", "id");
			final List<Notification> staleNotifications = content.getBaseDao(Notification.class).query(builder.prepare());

			if (staleNotifications != null)
			{
				// Every stored notification starts out as stale
				for (final Notification note : staleNotifications)
				{
					stales.put(note.getId(), note.getLocalId());
				}
			}
			return stales;
		}

		@Override
		@SneakyThrows
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, SQLException
		{
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("CZSync", "request=" + request.toString());
			}

			final JsonReader jsonReader = new JsonReader(response.mReader);
			try
			{
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();

				final ContentProcessor.StaleRefs stales = getNotificationStalesList(content);

				jsonReader.beginObject();
				{
					while (jsonReader.hasNext())
					{
						final String name = jsonReader.nextName();
						if (name.equals("notifications"))
						{
							handleNotifications(context, content, jsonReader, gson, stales, request);
						}
						else
						{
							jsonReader.skipValue();
						}
					}
				}
				jsonReader.endObject();
				if (request.mHttpMethod == HttpRequest.Method.GET)
				{
					// Stale rows are deleted only after a GET, and SQLException is not caught
					// here, so it propagates from parse.
					ContentProcessor.deleteStaleRefs(content, Notification.class, stales);
				}
			}
			catch (final JsonParseException e)
			{
				throw new HandlerException(request, "Failed to parse: NotificationsHandler", e);
			}
			finally
			{
				IOUtils.closeQuietly(jsonReader);
			}
		}
	}

	public NotificationApi()
	{}

	public void get(Session session)
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		builder.append("notifications");
		// Every notifications request carries this fixed app_name query parameter.
		builder.mQueryParams.put("app_name", "android_medications");
		final HttpRequest request = builder.build();
		request.setHandler(new NotificationsHandler());
		HttpExecutor.getInstance().execute(request);
	}

	public static class SyncEndListener
	{
		/**
		 * Bound to the main looper so bus registration happens on the main thread.
		 */
		public static final Handler sHandler = new Handler(Looper.getMainLooper());

		@Subscribe
		public void onSyncChanged(SyncEvent event)
		{
			// Reacts to the first event reporting syncing stopped, then unregisters itself so the
			// change notification fires only once per registration.
			if (!event.mIsSyncing)
			{

				EventProvider.BUS.unregister(this);
				Content.get().getSyncableDao(Notification.class, true).notifyContentChanges();
			}
		}
	}
}
