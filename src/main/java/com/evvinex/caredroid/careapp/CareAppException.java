/*
 * Carries the care app's failures and gives one static routine, manageException, for reporting any
 * caught Throwable. That routine logs the failure, sends it to CareDroidBugReport, may pass HTTP
 * refusals to the SessionController singleton, and records the failure in a SyncResult when one is
 * given. It never rethrows.
 */
package com.evvinex.caredroid.careapp;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException;
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException;

import okhttp3.HttpUrl;

/**
 * Failure of the care app's own work (sync connectors, server calls), with the helpers that
 * report a caught exception.
 */
public class CareAppException extends CareDroidException {

    public CareAppException(String message) {
        super(message);
    }

    public CareAppException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @return true when the operation ended without an exception.
     */
    public static boolean isSuccess(CareDroidException result) {
        return CareDroidException.isSuccess(result);
    }

    /**
     * Logs a caught exception, reports it to the bug report tool, hands a 401, 403 or 406 of the app's
     * server on to the session and, during a sync, counts it in the sync result so that the sync
     * manager knows the sync failed.
     *
     * @param context    the context the failure happened in
     * @param tag        the log tag
     * @param message    what was being done
     * @param e          the exception caught
     * @param syncResult the current sync result, or null outside a sync
     */
    public static void manageException(Context context, String tag, String message, Throwable e, SyncResult syncResult) {
        // A null tag falls back to the class name, so the log entry still has a tag.
        Log.e(tag == null ? "CareAppException" : tag, message, e);
        // Errors and other throwables that are not Exceptions are wrapped with e as the cause,
        // because the report takes an Exception.
        final Exception reported = e instanceof Exception ? (Exception) e : new CareAppException(message, e);
        CareDroidBugReport.report(message == null ? "" : message, reported);
        // A 401, 403 or 406 from the server invalidates the session (SessionController tells the screens);
        // the community forum's refusals do not (its calls carry the api_key that CommunityInterceptor adds).
        final HttpUrl url = e instanceof ServerException && ((ServerException) e).mUri != null ? HttpUrl.parse(((ServerException) e).mUri) : null;
        // For example, a 401 from a url that has an api_key query parameter is only logged and
        // reported, while the same 401 without it reaches onUnauthorizedException.
        if (url == null || !url.queryParameterNames().contains("api_key")) {
            if (e instanceof UnauthorizedException) SessionController.getInstance().onUnauthorizedException((UnauthorizedException) e);
            else if (e instanceof ForbiddenException) SessionController.getInstance().onForbiddenException((ForbiddenException) e);
            else if (e instanceof NotAcceptableException) SessionController.getInstance().onNotAcceptableException((NotAcceptableException) e);
        }
        // The sync manager treats I/O exceptions as soft errors that it may retry, and auth and
        // parse exceptions as hard errors.
        if (syncResult != null) {
            if (e instanceof java.io.IOException) {
                syncResult.stats.numIoExceptions++;
            } else if (e instanceof android.accounts.AuthenticatorException) {
                syncResult.stats.numAuthExceptions++;
            } else {
                // Every failure that is neither an IOException nor an AuthenticatorException is
                // counted here.
                syncResult.stats.numParseExceptions++;
            }
        }
    }
}
