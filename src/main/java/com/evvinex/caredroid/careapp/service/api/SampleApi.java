/*
 * Sends a person's samples to the server and reads them back into the local cache. post and put
 * send the given samples only when the list is non-empty, and hand them to a SamplesHandler as
 * back references; get builds query parameters from the sync arguments and passes no samples. The
 * handler first collects local rows that may be stale, then reads the response's samples array,
 * merging each sample and its measurements into the database and striking matched entries from the
 * stale sets. Only a GET then deletes what remains, plus measurements whose parent sample row no
 * longer exists.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Reference;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SamplesQuery;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.MeasurementDao;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.helpers.AppHelper;

public class SampleApi extends BelovedsModuleApi {

	/**
	 * The URL is people/{person server id}/samples. With an empty list the request is built but
	 * never executed, so nothing reaches the server. The handler gets the same samples so the
	 * response can be matched to their local rows.
	 */
	public void post(final Session session, final Person person, final List<Sample> samples) {
		HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
		requestBuilder.mSession = session;
		requestBuilder.mMethod = HttpRequest.Method.POST;
		requestBuilder.append("people");
		requestBuilder.append(person.getId());
		requestBuilder.append("samples");
		HttpRequest request = requestBuilder.build();
		if (!samples.isEmpty()) {
			request.setHandler(new SamplesHandler(person.getLocalId(), samples));
			request.mContent = Sample.serializeForPost(samples);
			request.mPersonId = person.getId();
			HttpExecutor.getInstance().execute(request);
		}
	}

	/**
	 * Differs from post only in the HTTP method: the body uses the same serializeForPost form and
	 * the same empty-list rule applies.
	 */
	public void put(final Session session, final Person person, final List<Sample> samples) {
		HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
		requestBuilder.mSession = session;
		requestBuilder.mMethod = HttpRequest.Method.PUT;
		requestBuilder.append("people");
		requestBuilder.append(person.getId());
		requestBuilder.append("samples");
		HttpRequest request = requestBuilder.build();
		if (!samples.isEmpty()) {
			request.setHandler(new SamplesHandler(person.getLocalId(), samples));
			request.mContent = Sample.serializeForPost(samples);
			request.mPersonId = person.getId();
			HttpExecutor.getInstance().execute(request);
		}
	}

	/**
	 * Targets people/{person id}/samples/{sample id} and sets no handler, so this response is not
	 * parsed into the cache here.
	 */
	public void delete(final Session session, final Person person, final Sample sample) {
		HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
		requestBuilder.mSession = session;
		requestBuilder.mMethod = HttpRequest.Method.DELETE;
		requestBuilder.append("people");
		requestBuilder.append(person.getId());
		requestBuilder.append("samples");
		requestBuilder.append(sample.getId());
		HttpRequest request = requestBuilder.build();
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}

	/**
	 * The casts throw ClassCastException if the models are not a Person and a Sample.
	 */
	@Override
	public void delete(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel person, final BaseModel sample) {
		delete(session, (Person) person, (Sample) sample);
	}

	@Override
	public LinkedItems get(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel person) {
		return get(context, session, syncParameters, (Person) person);
	}

	@Override
	public void delete(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel sample) {
		delete(session, person, (Sample) sample);
	}

	/**
	 * Without sync arguments the request sends samples_per_type=20 with descending order.
	 * Otherwise each field of the deserialized SamplesQuery becomes a query parameter, and these
	 * parameters later set the stale-row range in getStaleSamples.
	 */
	@Override
	public LinkedItems get(final Context context, final Session session, final SyncParameters syncParameters, final Person person) {
		HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
		requestBuilder.mSession = session;
		requestBuilder.mMethod = HttpRequest.Method.GET;
		final HttpRequest request = AppHelper.buildPersonRequest(requestBuilder, "people", person, "samples");

		final String serializeQuery = syncParameters.getArguments(20);
		if (TextUtils.isEmpty(serializeQuery)) {
			request.mQueryParams.put("samples_per_type", "20");
			request.mQueryParams.put("order", "desc");
		}
		else {
			final SamplesQuery query = SamplesQuery.deserialize(serializeQuery);
			if (!TextUtils.isEmpty(query.getType())) {
				final String type = query.getType();
				request.mQueryParams.put("type", type);
			}
			// A limit of -1 leaves the limit parameter out entirely.
			if (query.getLimit() != -1) {
				final String limit = String.valueOf(query.getLimit());
				request.mQueryParams.put("limit", limit);
			}
			// start_query, end_query and order are put unconditionally; getStaleSamples reads
			// start_query, end_query and type back from these parameters.
			final String startQuery = query.getStartQuery();
			request.mQueryParams.put("start_query", startQuery);
			final String endQuery = query.getEndQuery();
			request.mQueryParams.put("end_query", endQuery);
			final String order = query.getOrder();
			request.mQueryParams.put("order", order);
		}

		// No back references are given, so the handler derives stale rows from the cache and the
		// requested date range.
		request.setHandler(new SamplesHandler(person.getLocalId()));
		request.mPersonId = person.getId();
		return AppHelper.executeRequest(request);
	}

	/**
	 * Parses a samples response into the cache for the owner whose local id was passed to the
	 * constructor as mOwnerId.
	 */
	public static class SamplesHandler extends BaseJsonHandler {

		/**
		 * The samples that were sent, as an unmodifiable view, or empty for a GET. When non-empty
		 * they replace database lookups as the source of stale keys.
		 */
		public final List<Sample> mBackReferences;

		public SamplesHandler(final long ownerId) {
			super(ownerId);
			mBackReferences = Collections.unmodifiableList(new ArrayList<Sample>());
		}

		public SamplesHandler(final long ownerId, final List<Sample> samples) {
			super(ownerId);
			mBackReferences = Collections.unmodifiableList(samples);
		}

		@Override
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws IOException {
			// Any exception while parsing or writing is reported and swallowed, so the caller
			// never sees a parse failure. The reader is closed in every case.
			final JsonReader reader = new JsonReader(response.mReader);
			try {
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();
				// Both stale sets are built before the body is read, so every row in them stays a
				// deletion candidate until handleSamples removes it. With no back references, the
				// measurement set is looked up from the stale samples' local ids, so the sample
				// set must come first.
				final ContentProcessor.StaleRefs staleSamples = getStaleSamples(request, content, mOwnerId, mBackReferences);
				final ContentProcessor.StaleRefs staleMeasurements = getStaleMeasurements(content, mBackReferences, staleSamples);

				reader.beginObject();

				while (reader.hasNext()) {
					final String name = reader.nextName();
					// Only the samples array is read; any other top-level field is skipped.
					if (name.equals("samples")) {
						handleSamples(content, reader, gson, staleSamples, staleMeasurements);
					}
					else {
						reader.skipValue();
					}
				}

				reader.endObject();

				// POST and PUT responses only add or update rows. Only a GET deletes the samples
				// and measurements the response did not match.
				if (request.mHttpMethod == HttpRequest.Method.GET) {
					ContentProcessor.deleteStaleRefs(content, Sample.class, staleSamples);
					ContentProcessor.deleteStaleRefs(content, Measurement.class, staleMeasurements);

					// Then removes every measurement whose parent_local_id is not the _id of any
					// sample row, including measurements left behind by the sample deletions
					// above.
					final QueryBuilder<Sample, Long> sampleLocalIdsSubQuery = content.getBaseDao(Sample.class).queryBuilder().selectColumns("_id");
					final DeleteBuilder<Measurement, Long> orphanMeasurementsQuery = content.getBaseDao(Measurement.class).deleteBuilder();
					orphanMeasurementsQuery.where().notIn("parent_local_id", sampleLocalIdsSubQuery);
					orphanMeasurementsQuery.delete();
				}
			}
			catch (Exception ex) {
				CareDroidBugReport.report("Failed to parse to cache", ex);
			}
			finally {
				reader.close();
			}
		}

		/**
		 * Keys are the measurement type, an @ and the parent local id, mapped to the measurement's
		 * local id; handleSamples removes keys built the same way.
		 */
		public final ContentProcessor.StaleRefs getStaleMeasurements(final Content content, final List<Sample> samples, final ContentProcessor.StaleRefs staleSamples)
		throws SQLException {
			final ContentProcessor.StaleRefs refs = new ContentProcessor.StaleRefs();
			if (!samples.isEmpty()) {
				for (final Sample sample : samples) {
					final Collection<Measurement> measurements = sample.getMeasurements();
					for (final Measurement measurement : measurements) {
						final String key = measurement.getType() + "@" + measurement.getParentLocalId();
						refs.put(key, measurement.getLocalId());
					}
				}
			}
			else {
				final MeasurementDao measurementDao = (MeasurementDao) content.getBaseDao(Measurement.class);
				final QueryBuilder<Measurement, Long> measurementQb = measurementDao.queryBuilder();
				final Collection<Long> sampleLocalIds = staleSamples.values();
				for (final long sampleId : sampleLocalIds) {
					// reset clears the previous where clause, so each query filters on a single
					// sample id instead of piling up conditions.
					measurementQb.reset();
					final Collection<Measurement> measurements = measurementQb.where().eq("parent_local_id", sampleId).query();
					for (final Measurement measurement : measurements) {
						final String key = measurement.getType() + "@" + measurement.getParentLocalId();
						refs.put(key, measurement.getLocalId());
					}
				}
			}
			return refs;
		}

		/**
		 * With back references, keys are type@timestamp mapped to local id, so only the sent
		 * samples can match. Otherwise a request with neither start_query nor end_query yields an
		 * empty set, so a default GET deletes no samples. With either bound set, this owner's
		 * cached samples whose millis fall in the range are candidates.
		 */
		public static ContentProcessor.StaleRefs getStaleSamples(final HttpRequest request, final Content content, final long ownerId, final List<Sample> samples)
		throws SQLException {
			final ContentProcessor.StaleRefs refs;
			if (!samples.isEmpty()) {
				refs = new ContentProcessor.StaleRefs();
				for (final Sample sample : samples) {
					final String key = sample.getType() + "@" + sample.getTimestamp();
					refs.put(key, sample.getLocalId());
				}
			}
			else {
				final List<Pair<String, String>> extraFilters = new ArrayList<Pair<String, String>>();

				final String type = request.mQueryParams.get("type");
				final String startQuery = request.mQueryParams.get("start_query");
				final String endQuery = request.mQueryParams.get("end_query");
				if (TextUtils.isEmpty(startQuery) && TextUtils.isEmpty(endQuery)) {
					refs = new ContentProcessor.StaleRefs();
				}
				else {
					// A missing start bound falls back to 0; a missing end bound falls back to
					// Long.MAX_VALUE.
					final long startDate = !TextUtils.isEmpty(startQuery) ? DateUtils.getDateTimeFromTimestamp(startQuery).getMillis() : 0L;
					final long endDate = !TextUtils.isEmpty(endQuery) ? DateUtils.getDateTimeFromTimestamp(endQuery).getMillis() : Long.MAX_VALUE;

					if (!TextUtils.isEmpty(type)) {
						extraFilters.add(new Pair<String, String>("type", type));
					}
					// The extra filter limits candidates to the requested type when one was sent,
					// matching the type parameter the server received.
					refs = ContentProcessor.getStaleRefsWithinRange(content, Sample.class, "person_local_id", ownerId, "millis", startDate, "millis", endDate, extraFilters.toArray(new Pair[extraFilters.size()]));
				}
			}
			return refs;
		}

		/**
		 * Each sample is bound to the owner, matched to a cached row, and written through
		 * ContentProcessor.handle. Its measurements are then written under the returned reference.
		 */
		public final void handleSamples(final Content content, final JsonReader reader, final Gson gson, final ContentProcessor.StaleRefs sampleRefs, final ContentProcessor.StaleRefs measurementRefs)
		throws IOException, SQLException {
			final SampleDao sampleDao = (SampleDao) content.getBaseDao(Sample.class);
			final MeasurementDao measurementDao = (MeasurementDao) content.getBaseDao(Measurement.class);
			reader.beginArray();

			while (reader.hasNext()) {
				final Sample sample = gson.fromJson(reader, Sample.class);
				sample.setPersonLocalId(mOwnerId);

				// Cached samples may be known by server id or by their type@timestamp key
				long sampleId = 0;
				// The server id is checked first and the type@timestamp key second, so when both
				// match, the second wins. With neither key present, sampleId stays 0.
				for (final String key : Arrays.asList(sample.getId(), sample.getType() + "@" + sample.getTimestamp())) {
					if (sampleRefs.containsKey(key)) {
						sampleId = sampleRefs.get(key);
					}
				}

				final Reference sampleReference = ContentProcessor.handle(sampleDao, sample, sampleId);
				// Both keys are removed so a matched sample stops being stale whichever key it was
				// stored under.
				sampleRefs.remove(sample.getId());
				sampleRefs.remove(sample.getType() + "@" + sample.getTimestamp());

				final Collection<Measurement> measurements = sample.getMeasurements();
				for (final Measurement measurement : measurements) {
					measurement.setTrackerType(sample.getType());
					measurement.setParentLocalId(sampleReference);
					// The server id is cleared; the measurement is identified by its parent sample
					// row and type.
					measurement.setId(null);

					// Reusing the local id of a cached measurement with the same type under the
					// same sample row makes createOrUpdate update that row instead of adding a
					// second one.
					final Measurement stale = measurementDao.queryBuilder().where().eq("parent_local_id", sampleReference.getLocalId()).and().eq("type", measurement.getType()).queryForFirst();
					if (stale != null) {
						measurement.setLocalId(stale.getLocalId());
					}
					measurementDao.createOrUpdate(measurement);
					// Removing the key keeps this measurement out of the GET pruning.
					measurementRefs.remove(measurement.getType() + "@" + measurement.getParentLocalId());
				}
			}
			reader.endArray();
		}
	}
}
