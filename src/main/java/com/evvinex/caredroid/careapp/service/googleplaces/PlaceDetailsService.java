/*
 * Fetches Google Places details for one place id in the background and reports start, result or
 * failure on the event bus under a caller-chosen token. fetchPlaceDetails packs the id and token
 * into an intent and starts the service. onHandleIntent unpacks them, adds the account's API key
 * and calls PlacesApi.detailsGet. Unlike the geocode lookup, a failure is posted as a
 * PlaceDetailsEvent.failed carrying the converted exception.
 */
package com.evvinex.caredroid.careapp.service.googleplaces;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent;
import com.evvinex.caredroid.careapp.model.google.PlacesDetailResult;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.utils.ContextUtils;

public class PlaceDetailsService extends IntentService {

    /***********************************************************************************
     * Debugging
     ***********************************************************************************/

    public static final String TAG = PlaceDetailsService.class.getCanonicalName();

    /***********************************************************************************
     * Business related constants
     ***********************************************************************************/

    public static final String KEY_PLACE_ID = Authorities.createExtraConst("placeId");
    public static final String KEY_TOKEN    = Authorities.createExtraConst("token");

    /***********************************************************************************
     * Public Methods
     ***********************************************************************************/

    public static void fetchPlaceDetails(final Context context, final String placeId,
                                         final long token) {
        // A null or empty place id starts nothing and posts no event, so a caller waiting on the
        // token receives nothing.
        if (TextUtils.isEmpty(placeId)) return;

        final Intent intent = new Intent(context, PlaceDetailsService.class);
        intent.putExtra(KEY_PLACE_ID, placeId);
        intent.putExtra(KEY_TOKEN, token);
        ContextUtils.startService(context, intent);
    }

    public PlaceDetailsService() {
        super(TAG);
    }

    /***********************************************************************************
     * Methods
     ***********************************************************************************/

    @Override
    public void onHandleIntent(Intent intent) {
        NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);

        // The token defaults to 0 when absent; the place id is non-empty whenever the intent was
        // built by fetchPlaceDetails.
        final long token = intent.getLongExtra(KEY_TOKEN, 0);
        final String placeId = intent.getStringExtra(KEY_PLACE_ID);
        final String apiKey = AccountServiceHelper.getGoogleApiKey(this);

        try {
            // Send start event
            EventProvider.BUS.post(PlaceDetailsEvent.start(token));

            // The result can be null if the request's handler never parsed a body; it is still
            // posted as a finish.
            final PlacesDetailResult placesDetailResult = new PlacesApi().detailsGet(placeId, apiKey);

            // Send OK event
            EventProvider.BUS.post(PlaceDetailsEvent.finish(token, placesDetailResult));
        } catch (Exception e) {
            // Any Exception from the request or from posting lands here; throwables that are not
            // Exceptions skip both this block and the foreground stop below.
            Log.e(TAG, "Fatal exception processing Api", e);

            // Send failed event
            EventProvider.BUS.post(PlaceDetailsEvent.failed(token, CareDroidException.convert(e)));
        }

        // Always stop the foreground
        NotificationManagerExt.getInstance().stopForeground(this);
    }

}
