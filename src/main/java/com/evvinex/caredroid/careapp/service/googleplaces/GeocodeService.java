/*
 * Geocodes a postal address on the IntentService worker thread and reports the outcome on the
 * event bus, keyed by a caller-supplied token. onHandleIntent reads the address parts and the
 * token from the intent extras and builds a GeocodeRequest with the account's Google API key. It
 * runs that request through PlacesApi.geocodeGet and keeps only the first match. Success and
 * failure both end with a GeocodeEvent.finish, where a null suggestion means no usable match. The
 * foreground state entered at the start is left at the end.
 */
package com.evvinex.caredroid.careapp.service.googleplaces;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.GeocodeEvent;
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent;
import com.evvinex.caredroid.careapp.model.google.GeocodeRequest;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;

import java.util.List;

public class GeocodeService extends IntentService {

    /***********************************************************************************
     * Debugging
     ***********************************************************************************/

    public static final String TAG = GeocodeService.class.getCanonicalName();

    /***********************************************************************************
     * Business related constants
     ***********************************************************************************/

    public static final String KEY_ADDRESS_LINE_1 = Authorities.createExtraConst("addressLine1");
    public static final String KEY_CITY           = Authorities.createExtraConst("city");
    public static final String KEY_STATE          = Authorities.createExtraConst("state");
    public static final String KEY_ZIP            = Authorities.createExtraConst("zip");
    /**
     * The token is read as a long with a default of 0, so a caller that omits it gets events
     * carrying token 0.
     */
    public static final String KEY_TOKEN          = Authorities.createExtraConst("token");

    /***********************************************************************************
     * Public Methods
     ***********************************************************************************/

    public GeocodeService() {
        super(TAG);
    }

    /***********************************************************************************
     * Methods
     ***********************************************************************************/

    @Override
    public void onHandleIntent(Intent intent) {
        NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);

        final long token = intent.getLongExtra(KEY_TOKEN, 0);
        final String apiKey = AccountServiceHelper.getGoogleApiKey(this);

        try {
            // Send start event
            EventProvider.BUS.post(PlaceDetailsEvent.start(token));

            // Extras missing from the intent come back as null and are passed to the builder as
            // such.
            final GeocodeRequest geocodeRequest = GeocodeRequest.builder()
                    .addressLine1(intent.getStringExtra(KEY_ADDRESS_LINE_1))
                    .city(intent.getStringExtra(KEY_CITY))
                    .state(intent.getStringExtra(KEY_STATE))
                    .zipcode(intent.getStringExtra(KEY_ZIP))
                    .key(apiKey)
                    .build();
            final List<InfoSuggestion> results = new PlacesApi().geocodeGet(geocodeRequest)
                    .getResults();

            // An empty result list gives a null suggestion rather than an exception; for example,
            // three matches yield only the first.
            final InfoSuggestion suggestion = results.isEmpty() ? null : results.get(0);

            // Send OK event
            EventProvider.BUS.post(GeocodeEvent.finish(token, suggestion));
        } catch (Exception e) {
            Log.e(TAG, "Fatal exception processing Api", e);

            // Send failed event: an outcome with no address
            EventProvider.BUS.post(GeocodeEvent.finish(token, null));
        }

        // Always stop the foreground
        NotificationManagerExt.getInstance().stopForeground(this);
    }

}
