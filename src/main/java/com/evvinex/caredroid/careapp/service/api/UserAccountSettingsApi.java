/*
 * Sends the user's account settings to the server as a PUT to the settings path and stores the
 * settings that come back in the reply. put serializes the given Settings into the request body,
 * and SettingsHandler reads the response, keeps the local Settings row whose id is singleton up to
 * date, saves the Google and community API keys, and passes the cohort to ReferralController only
 * for GET requests.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.contract.SettingsContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.google.gson.Gson;

import java.io.Reader;

import org.apache.commons.io.IOUtils;

public class UserAccountSettingsApi {

    /**
     * The handler stores the settings the server returns, not the object passed in here.
     */
    public void put(final Session session, final Settings settings) {
        final HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.PUT;
        requestBuilder.append("settings");
        final HttpRequest request = requestBuilder.build();
        request.setHandler(new SettingsHandler());
        final Gson gson = GsonFactory.getModelsFactorySerializer();
        request.mContent = gson.toJson(settings);
        HttpExecutor.getInstance().execute(request);
    }

    public static class SettingsHandler extends BaseJsonHandler {

        @Override
        public void parse(final Context context, final HttpRequest request, final HttpResponse response, final Content content) throws HandlerException {
            final Reader reader = response.mReader;
            try {
                final Gson gson = GsonFactory.getCacheFactory();
                // When the response carries no settings object, nothing is written locally and no
                // keys are saved.
                final SettingsContract.Response settingsResponse = gson.fromJson(reader, SettingsContract.Response.class);
                final Settings cachedSettings = settingsResponse.getSettings();
                // If server has returned the data
                if (cachedSettings != null) {
                    // Queries the database to retrieve the current settings
                    final Settings settings = content.getBaseDao(Settings.class).queryBuilder().where().eq("id", "singleton").queryForFirst();
                    // If no existing settings has been found, saved it
                    if (settings == null) {
                        // create runs only when no singleton row exists yet; otherwise the server
                        // copy takes the stored row's local id so update overwrites that row
                        // instead of adding a second one.
                        content.getBaseDao(Settings.class).create(cachedSettings);
                    } else {
                        // Sets the local id unique identifier, then update existing settings
                        cachedSettings.setLocalId(settings.getLocalId());
                        content.getBaseDao(Settings.class).update(cachedSettings);
                    }
                    // Saves the api keys
                    AccountServiceHelper.setGoogleApiKey(context, cachedSettings.getGoogleApiKey());
                    // Both keys are saved only after the database write has returned without
                    // throwing.
                    AccountServiceHelper.setCommunityApiKey(context, cachedSettings.getCommunityApiKey());
                    // If it's a GET request, updates the internal referral controller
                    if (request.mHttpMethod == HttpRequest.Method.GET) {
                        // For the PUT sent by put this step is skipped, so the cohort is updated
                        // only from GET replies.
                        ReferralController.getInstance().updateSessionCohort(cachedSettings.getCohort());
                    }
                }
            } catch (Exception e) {
                // Any failure, including a malformed body or a database error, becomes a
                // HandlerException carrying the request, and the reader is closed quietly either
                // way.
                throw new HandlerException(request, "Failed to parse: SettingsHandler", e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }
}
