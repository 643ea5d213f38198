/*
 * Syncs a Person's samples with the server through SampleApi and updates their local rows to match
 * the outcome. The batch post, put and delete paths first call
 * ViewGroupUtilsApi14.bindMeasurements on the cached list, and post and put then send the whole
 * list in one request. A ServerException from that request goes to handleException. It stores a
 * RestStatus on each affected sample row and then runs updateDraft, directly for POST and through
 * broadcastPutException for PUT. Lifecycle hooks post SampleSyncEvent start, finish and failed
 * events keyed by the person's local id, and getSamplesQuery builds a date-bounded query.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SamplesQuery;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.service.api.SampleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.utils.DateUtils;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.walmart.caredroid.R;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

import app.helpers.AppHelper;
import lombok.SneakyThrows;

public class SamplesConnector extends BelovedModuleConnector<Person, Sample, SampleApi> {

    public SamplesConnector() {
        // Passes the canonical class name, a new SampleApi, the column name person_local_id and
        // false to the base connector, which decides how each of them is used.
        super(SamplesConnector.class.getCanonicalName(), new SampleApi(), "person_local_id", false);
    }

    @Override
    public void deleteEntities(Context context,
                               Content content,
                               Session session,
                               SyncParameters parameters,
                               Person model,
                               List cachedCollection) {
        Person account = model;
        // The binding call runs on the whole cached list before the base class deletes it, with
        // the same true flag used on the post and put paths.
        ViewGroupUtilsApi14.bindMeasurements(cachedCollection, true);
        super.deleteEntities(context, content, session, parameters, account, cachedCollection);
    }

    @Override
    @SneakyThrows
    public void deleteEntity(Context context,
                             Content content,
                             Person model,
                             Sample cachedModel) {
        Person account = model;
        Sample sample = cachedModel;
        // The single sample is wrapped in a one-element list so the list-based helper can be
        // reused, and this happens before getMeasurements() is read on the next line.
        ViewGroupUtilsApi14.bindMeasurementsSafe(Collections.singletonList(sample), true);
        // The measurement rows are deleted before the sample goes through super.deleteEntity.
        // Through SneakyThrows a SQLException here escapes unchecked, and the base delete is then
        // skipped.
        content.getBaseDao(Measurement.class).delete(sample.getMeasurements());
        super.deleteEntity(context, content, account, sample);
    }

    @Override
    public void getEntity(Context context, Content content, Session session, SyncParameters parameters, Person model) {
        super.getEntity(context, content, session, parameters, model);
    }

    @Override
    public void onFailed(Person model,
                         Exception exception) {
        Person account = model;
        // The failure event carries the person's local id and wraps the original exception in a
        // CareAppException, whose message is built from the fixed prefix and the account.
        EventProvider.BUS.post(SampleSyncEvent.failed(account.getLocalId(),
                new CareAppException(AppHelper.appendAndBuild(account, AppHelper.newBuilder("Error while loading samples for the id=")), exception)));
    }

    @Override
    public void onFinish(Person model) {
        Person account = model;
        EventProvider.BUS.post(SampleSyncEvent.finish(account.getLocalId()));
    }

    @Override
    public void onStart(Person model) {
        Person account = model;
        // Start, finish and failure events all use the same local id.
        EventProvider.BUS.post(SampleSyncEvent.start(account.getLocalId()));
    }

    @Override
    public void postEntities(Context context, Content content, Session session, SyncParameters parameters, Person model, List cachedCollection) {
        Person account = model;
        ViewGroupUtilsApi14.bindMeasurements(cachedCollection, true);

        // An empty list skips the network call entirely. Only ServerException is caught here, so
        // any other failure propagates to the caller.
        if (!cachedCollection.isEmpty()) {
            try {
                ((SampleApi) api).post(session, account, cachedCollection);
            } catch (ServerException exception) {
                // The whole batch is handed over so that per-item errors in the response can be
                // matched to samples by position. The exception then also goes to the shared debug
                // hook.
                handleException(context, content, exception, cachedCollection, HttpRequest.Method.POST);
                BaseModuleConnector.Companion.debugSyncException(exception);
            }
        }
    }

    @Override
    public void putEntities(Context context, Content content, Session session, SyncParameters parameters, Person model, List cachedCollection) {
        Person account = model;
        ViewGroupUtilsApi14.bindMeasurements(cachedCollection, true);

        // Mirrors postEntities but sends the batch with PUT. The method tag makes handleException
        // route each sample through broadcastPutException.
        if (!cachedCollection.isEmpty()) {
            try {
                ((SampleApi) api).put(session, account, cachedCollection);
            } catch (ServerException exception) {
                handleException(context, content, exception, cachedCollection, HttpRequest.Method.PUT);
                BaseModuleConnector.Companion.debugSyncException(exception);
            }
        }
    }

    @Override
    @SneakyThrows
    public void broadcastPostException(Context context,
                                       Content content,
                                       Exception exception,
                                       Sample model) {
        // SneakyThrows lets the SQLException declared by updateDraft escape as an unchecked
        // exception.
        updateDraft(context, exception, model);
    }

    @Override
    public void broadcastPutException(Context context,
                                      Content content,
                                      Exception exception,
                                      Sample model) {
        // Delegates to the three-argument overload, dropping the Content argument.
        broadcastPutException(context, exception, model);
    }

    public void broadcastPutException(Context context, Exception exception, Sample sample) {
        // Runs the same updateDraft logic as the POST path, but a database failure comes out as an
        // unchecked RuntimeException.
        try {
            updateDraft(context, exception, sample);
        } catch (SQLException e) {
            throw new RuntimeException(exception);
        }
    }

    public final void updateDraft(Context context, Exception exception, Sample sample) throws SQLException {
        // Only three exception types are handled, and any other exception leaves the sample
        // untouched. A NotFoundException changes no row and only posts the localized discard
        // message to the event bus.
        if (exception instanceof NotFoundException) {
            final String message = context.getString(R.string.module_tracking_sync_modification_discards);
            AppHelper.postMessage(message, EventProvider.BUS);
        } else if (exception instanceof UnprocessableEntityException) {
            // An unprocessable sample is flagged back to draft by an UPDATE limited to the row
            // whose _id equals the sample's local id, leaving all other columns as they are.
            UpdateBuilder<Sample, Long> updateBuilder = getDao().updateBuilder();
            updateBuilder.updateColumnValue("is_draft", true).where().eq("_id", sample.getLocalId());
            getDao().update(updateBuilder.prepare());
        } else if (exception instanceof UnknownServerException) {
            // The bug report carries the full sample, serialized with the cache Gson instance,
            // together with the exception.
            CareDroidBugReport.report("Full Sample = " + GsonFactory.getCacheFactory().toJson(sample), exception);
        }
    }

    @SneakyThrows
    public void handleException(Context context,
                                Content content,
                                ServerException exception,
                                List<Sample> samples,
                                HttpRequest.Method method) {
        // The HTTP code and the internal error code are read once and copied into every per-sample
        // status built below.
        RestStatus restStatus = exception.mRestStatus;
        List<String> errorsList = restStatus.getErrors();
        int httpCode = restStatus.getHttpCode();
        int errorCode = restStatus.getInternalErrorCode();

        // With no per-item errors, every sample in the batch gets the same status before the
        // method-specific handling runs.
        if (errorsList.isEmpty()) {
            for (Sample sample : samples) {
                updateRestStatus(sample, restStatus);
                if (method == HttpRequest.Method.POST) {
                    updateDraft(context, exception, sample);
                } else if (method == HttpRequest.Method.PUT) {
                    broadcastPutException(context, exception, sample);
                }
            }

        } else {
            // Each entry holds the JSON error list of the sample at the same position
            for (int j = 0; j < errorsList.size(); j++) {
                String errors = errorsList.get(j);
                // Empty entries are skipped, so a sample without errors keeps its stored status.
                // For example, the entries "" and ["too high"] leave sample 0 alone and give
                // sample 1 a status holding the shared codes plus the single error too high.
                if (!TextUtils.isEmpty(errors)) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    // Each entry is itself a JSON array of strings, and a null parse result also
                    // skips that position.
                    List<String> items = (List<String>) GsonFactory.getCacheFactory().fromJson(errors, type);
                    if (items != null) {
                        Sample sample = samples.get(j);
                        // A fresh status is built for each sample, so each row stores only its own
                        // errors rather than the errors of the whole batch.
                        RestStatus restStatusNew = RestStatus.create();
                        restStatusNew.setHttpCode(httpCode);
                        restStatusNew.setInternalErrorCode(errorCode);
                        restStatusNew.addErrors(items);
                        updateRestStatus(sample, restStatusNew);
                        if (method == HttpRequest.Method.POST) {
                            updateDraft(context, exception, samples.get(j));
                        } else if (method == HttpRequest.Method.PUT) {
                            broadcastPutException(context, exception, samples.get(j));
                        }
                    }
                }
            }
        }
    }

    @SneakyThrows
    public final void updateRestStatus(Sample sample, RestStatus restStatus) {
        UpdateBuilder<Sample, Long> updateBuilder = getDao().updateBuilder();
        // Writes only the rest_status column of the row matching the sample's local id.
        // SneakyThrows lets a SQLException pass unchecked.
        updateBuilder.updateColumnValue("rest_status", restStatus).where().eq("_id", sample.getLocalId());
        getDao().update(updateBuilder.prepare());
    }

    public static SamplesQuery getSamplesQuery(LocalDate startDate,
                                               LocalDate endDate,
                                               String metricSystem,
                                               int timezoneOffsetMin) {
        // A missing start date becomes 0, the Unix epoch. A given date becomes midnight at the
        // start of that day in the default time zone, in milliseconds. The L suffix below keeps
        // the end multiplication in long, because 2147483647 * 1000 would overflow in int
        // arithmetic.
        long start = startDate == null ? 0L : startDate.toDateTimeAtStartOfDay().getMillis();
        // A missing end date falls back to Integer.MAX_VALUE seconds (early 2038), expressed in
        // milliseconds, so the query has no practical upper bound.
        long end = endDate == null ? Integer.MAX_VALUE * 1000L : endDate.toDateTimeAtStartOfDay().getMillis();
        // Both bounds become timestamp strings. The end bound is the start of endDate's day, not
        // its end.
        final String startIsoDateString = DateUtils.getTimestampFromMillis(start);
        final String endIsoDateString = DateUtils.getTimestampFromMillis(end);
        // The metric system and the offset in minutes are passed through unchanged.
        return new SamplesQuery(startIsoDateString, endIsoDateString, metricSystem, timezoneOffsetMin);
    }
}
