/*
 * Syncs a person's insurance cards between the server and the local database. Requests go to
 * people/{person id}/insurance_cards and carry a CardsHandler with the owner's local id; the
 * Context/SyncParameters overloads only cast and forward. When the handler parses a response, it
 * first collects the stored card ids for the owner as stale candidates. It then streams the
 * "insurance_cards" array, storing each card whose person exists locally and merging card_data
 * through a callback. Every id read is crossed off, and after a GET the leftover ids are deleted.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.IdCardDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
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
import com.j256.ormlite.stmt.QueryBuilder;

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;
import lombok.SneakyThrows;

@SuppressLint("LogTagMismatch")
public class IdCardsApi extends BelovedsModuleApi {

    /**
     * The single constructor takes the owner's local id, which selects the stale-card candidates
     * in parse.
     */
    public static class CardsHandler extends BaseJsonHandler {

        public CardsHandler(final long userId) {
            super(userId);
        }

        @SneakyThrows
        public static void handleInsuranceCards(final Context c, final HttpRequest request, final Content content, final JsonReader reader,
                                                final Gson gson, final long personLocalId, final ContentProcessor.StaleRefs refs) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CardsHandler", "Starting handling caregiver settings");
            }

            final IdCardDao idCardDao = (IdCardDao) content.getBaseDao(IdCard.class);

            reader.beginArray();
            while (reader.hasNext()) {


                IdCard idCard = gson.fromJson(reader, IdCard.class);

                // Cards are only stored while their person still exists locally
                BaseCachedModel person = OrmLiteUtils.queryPersonById(idCard.mPersonId);
                // A person without a server id counts as missing; such a card is not stored but
                // its id is still crossed off below.
                if (person != null && !TextUtils.isEmpty(person.getId())) {
                    // The card's person link comes from the looked-up person, not from the
                    // handler's owner.
                    idCard.mPersonLocalId = person.getLocalId();

                    final long localId;
                    // A card with a client session id can match a locally created card still
                    // marked new with a pending front-photo upload. If such a row exists, the card
                    // is flagged mNeedTrigger and that row's local id is used for the merge (e.g.
                    // a pending row with local id 42 makes localIdForMerge return 42); otherwise
                    // personLocalId is used.
                    if (!TextUtils.isEmpty(idCard.mClientSessionId)) {

                        IdCardDao dao = (IdCardDao) content.getBaseDao(IdCard.class);
                        QueryBuilder<IdCard, ?> queryBuilder = dao.queryBuilder();
                        queryBuilder.where()
                                .isNotNull("front_photo_temporary_upload").and()
                                .eq("client_session_id", idCard.mClientSessionId).and()
                                .eq("is_new", true);
                        // queryForFirst returns the first match or null, so at most one pending
                        // row is considered.
                        IdCard cachedIdCard = dao.queryForFirst(queryBuilder.prepare());

                        if (cachedIdCard != null) {
                            idCard.mNeedTrigger = true;
                            localId = cachedIdCard.getLocalId();
                        } else {
                            localId = personLocalId;
                        }
                    } else {
                        localId = personLocalId;
                    }

                    // The callback lets ContentProcessor.handle merge card_data into the row
                    // chosen by localIdForMerge.
                    ContentProcessor.handle(idCardDao, idCard, personLocalId, new ContentProcessor.ForceMergeCallback() {

                        @Override
                        public void merge(BaseCachedModel container, BaseCachedModel target) {
                            IdCard containerIdCard = (IdCard) container;
                            IdCard targetIdCard = (IdCard) target;

                            // card_data is copied only when the target has none and the container
                            // has some; e.g. target null and container set copies it, while a
                            // target that already has data keeps its own.
                            if (targetIdCard.mCardData != null || containerIdCard.mCardData == null) {
                                return;
                            }

                            targetIdCard.mCardData = containerIdCard.mCardData;

                        }

                        @Override
                        public long localIdForMerge() {
                            // localId is final so the anonymous callback can capture it.
                            return localId;
                        }

                        @Override
                        public String[] columnsForMerge() {
                            return new String[] {
                                "card_data"
                            };
                        }
                    });
                }
                // Ids are removed even for cards that were skipped, so a skipped card's stored row
                // is not deleted as stale.
                refs.remove(idCard.getId());
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CardsHandler", "End handling caregiver settings");
            }
        }

        @Override
        @SneakyThrows
        public void parse(Context c, HttpRequest request, HttpResponse response, Content content) throws HandlerException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CardsHandler", AppHelper.newStringBuilder("request=").append(request.toString()).toString());
            }
            JsonReader reader = new JsonReader(response.mReader);
            try {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();
                // Cards with person_local_id equal to the owner, read before parsing so this
                // response cannot change the list.
                ContentProcessor.StaleRefs idCardsSettingsStaleIdList = ContentProcessor.getStaleRefs(content, IdCard.class, "person_local_id", mOwnerId);

                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // Only insurance_cards is read; skipValue keeps the reader aligned on every
                    // other key.
                    if (name.equals("insurance_cards")) {
                        handleInsuranceCards(c, request, content, reader, gson, mBackReferenceId, idCardsSettingsStaleIdList);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // Only a GET deletes leftovers; other methods keep all stored cards.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, IdCard.class, idCardsSettingsStaleIdList);
                }
            } catch (JsonParseException e) {
                throw new HandlerException(request, "Failed to parse: CardsHandler", e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }

    }

    /**
     * Here model is the person and parent is the card being deleted.
     */
    @Override
    public void delete(final Context c, final Session session, final SyncParameters parameters, final Person model, final BaseModel parent) {
        delete(session, model, (IdCard) parent);
    }

    @Override
    public void delete(final Context c, final Session session, final SyncParameters parameters, final BaseModel model, final BaseModel parent) {
        delete(session, (Person) model, (IdCard) parent);
    }

    /**
     * GETs the person's insurance_cards with the person's local id as handler owner and returns
     * the result of AppHelper.executeRequest.
     */
    @Override
    public LinkedItems get(final Context c, final Session session, final SyncParameters parameters, final Person model) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        HttpRequest request = AppHelper.buildPersonRequest(builder, "people", model, "insurance_cards");
        request.setHandler(new CardsHandler(model.getLocalId()));
        request.mPersonId = model.getId();
        return AppHelper.executeRequest(request);
    }

    @Override
    public LinkedItems get(final Context c, final Session session, final SyncParameters parameters, final BaseModel model) {
        return get(c, session, parameters, (Person) model);
    }

    @Override
    public LinkedItems post(final Context c, final Session session, final SyncParameters parameters, final Person person, final BaseModel idCard) {
        return post(session, person, (IdCard) idCard);
    }

    @Override
    public LinkedItems post(final Context c, final Session session, final SyncParameters parameters, final BaseModel person, final BaseModel idCard) {
        return post(session, (Person) person, (IdCard) idCard);
    }

    @Override
    public void put(final Context c, final Session session, final SyncParameters parameters, final Person person, final BaseModel idCard) {
        put(session, person, (IdCard) idCard);
    }

    @Override
    public void put(final Context c, final Session session, final SyncParameters parameters, final BaseModel person, final BaseModel idCard) {
        put(session, (Person) person, (IdCard) idCard);
    }

    /**
     * DELETEs people/{person id}/insurance_cards/{card id}; run through HttpExecutor, so nothing
     * is returned.
     */
    public void delete(final Session session, final Person person, final IdCard idCard) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(person.getId());
        builder.append("insurance_cards");
        builder.append(idCard.getId());
        HttpRequest request = builder.build();
        request.setHandler(new CardsHandler(idCard.getPersonLocalId()));
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
    }

    /**
     * POSTs the serialized card; unlike the contacts post, no back-reference id is given to the
     * handler.
     */
    public LinkedItems post(final Session session, final Person person, final IdCard idCard) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        HttpRequest request = AppHelper.buildPersonRequest(builder, "people", person, "insurance_cards");
        request.setHandler(new CardsHandler(idCard.getPersonLocalId()));
        request.mContent = idCard.serializeForPost();
        request.mPersonId = person.getId();
        return AppHelper.executeRequest(request);
    }

    /**
     * PUTs to the card's server id with the same body as post; runs through HttpExecutor without
     * returning LinkedItems.
     */
    public void put(final Session session, final Person person, final IdCard idCard) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(person.getId());
        builder.append("insurance_cards");
        builder.append(idCard.getId());
        HttpRequest request = builder.build();
        request.setHandler(new CardsHandler(idCard.getPersonLocalId()));
        request.mContent = idCard.serializeForPost();
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
    }

}
