/*
 * Client for the Google Places and Geocoding web services that runs each call through HttpExecutor
 * and returns the parsed JSON. Each API method builds a GET request on the hosted base URL, adds
 * the key and call-specific query parameters, and attaches a fresh PlacesHandler for the expected
 * result type. It then executes the request and reads the handler's mResult. That result is null
 * when no body was parsed.
 */
package com.evvinex.caredroid.careapp.service.googleplaces;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.google.AutocompleteRequest;
import com.evvinex.caredroid.careapp.model.google.AutocompleteResponse;
import com.evvinex.caredroid.careapp.model.google.GeocodeRequest;
import com.evvinex.caredroid.careapp.model.google.GeocodeResponse;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.model.google.NearbySearchRequest;
import com.evvinex.caredroid.careapp.model.google.NearbySearchResponse;
import com.evvinex.caredroid.careapp.model.google.PlacesDetailResult;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;

import java.util.Locale;

public class PlacesApi {

    /*************************************************************************************************
     * Constants
     *************************************************************************************************/

    private static final String PLACE_URL = "https://maps.googleapis.com/maps/api/place";

    /**
     * Unlike the place calls, geocoding has no service segment, so geocodeGet appends only json to
     * this base.
     */
    public static final String GEO_URL = "https://maps.googleapis.com/maps/api/geocode";

    /**
     * The constants' host, or the one the domain setting gives (SettingsController.getMapsDomain:
     * the same host outside runs and tests, the stub server in them).
     */
    static String hosted(final String url) {
        return url.replace("https://maps.googleapis.com", SettingsController.getInstance().getMapsDomain());
    }

    /*************************************************************************************************
     * Builders
     *************************************************************************************************/

    public static HttpRequest buildRequest(final String service) {
        final HttpRequest.Builder request = new HttpRequest.Builder(hosted(PLACE_URL));
        request.mMethod = HttpRequest.Method.GET;
        // Order matters here: the service name goes before the json format segment.
        request.append(service);
        request.append("json");
        request.mSkipEtag = true;
        // Query parameters are added by each caller on the built request, not on the builder.
        return request.build();
    }

    /*************************************************************************************************
     * API
     *************************************************************************************************/

    public AutocompleteResponse autocompleteGet(final AutocompleteRequest autoRequest) {
        final String text = autoRequest.getInput();
        final String key = autoRequest.getKey();
        // The offset is always sent, even when it is 0.
        final int offset = autoRequest.getOffset();
        final String types = autoRequest.getTypes();
        final InfoSuggestion locationBias = autoRequest.getInfoSuggestion();

        final PlacesHandler<AutocompleteResponse> handler = new PlacesHandler<>(
                AutocompleteResponse.class);
        final HttpRequest request = buildRequest("autocomplete");
        request.mQueryParams.put("key", key);
        request.mQueryParams.put("input", text);
        request.mQueryParams.put("offset", String.valueOf(offset));
        // Types are sent only when non-empty; TextUtils.isEmpty skips both null and the empty
        // string.
        if (!TextUtils.isEmpty(types)) {
            request.mQueryParams.put("types", types);
        }
        // Location bias needs both a suggestion and its geometry; otherwise neither location nor
        // radius is sent.
        if (locationBias != null && locationBias.getGeometry() != null) {
            final InfoSuggestion.Geometry geometry = locationBias.getGeometry();
            // Coordinates are rounded to three decimals with a US locale so the decimal separator
            // is always a dot; for example, 45.50123 and -73.56789 become "45.501,-73.568".
            final String location = String.format(Locale.US, "%1.3f,%2.3f",
                    geometry.getLatitude(),
                    geometry.getLongitude());
            request.mQueryParams.put("location", location);

            // The radius is fixed at 100000 whenever a location is sent.
            final String radius = Integer.toString(100000);
            request.mQueryParams.put("radius", radius);
        }

        request.setHandler(handler);
        HttpExecutor.getInstance().execute(request);

        // This is null when the handler's parse did not run for this request.
        return handler.mResult;
    }

    public PlacesDetailResult detailsGet(final String placeId, final String key) {
        final PlacesHandler<PlacesDetailResult> placesHandler = new PlacesHandler<>(
                PlacesDetailResult.class);
        final HttpRequest request = buildRequest("details");
        request.mQueryParams.put("key", key);
        request.mQueryParams.put("placeid", placeId);
        request.setHandler(placesHandler);
        HttpExecutor.getInstance().execute(request);

        // Reads the result through the handler the request now holds; the cast relies on that
        // handler being the PlacesHandler attached just above.
        return ((PlacesHandler<PlacesDetailResult>) request.getHandler()).mResult;
    }

    public GeocodeResponse geocodeGet(final GeocodeRequest geocodeRequest) {
        final String key = geocodeRequest.getKey();
        // The address comes from GeocodeRequest as one value and is sent as the single address
        // parameter.
        final String address = geocodeRequest.getAddress();

        final PlacesHandler<GeocodeResponse> handler = new PlacesHandler<>(GeocodeResponse.class);
        // Built by hand instead of through buildRequest, because the geocode base takes no service
        // segment; the method and ETag flag match buildRequest.
        final HttpRequest.Builder builder = new HttpRequest.Builder(hosted(GEO_URL));
        builder.mMethod = HttpRequest.Method.GET;
        builder.append("json");
        builder.mSkipEtag = true;

        final HttpRequest request = builder.build();
        request.mQueryParams.put("key", key);
        request.mQueryParams.put("address", address);

        request.setHandler(handler);
        HttpExecutor.getInstance().execute(request);

        return handler.mResult;
    }

    public NearbySearchResponse nearbySearchGet(final NearbySearchRequest nearbySearchRequest) {
        final String key = nearbySearchRequest.getKey();
        final String keyword = nearbySearchRequest.getKeyword();
        final InfoSuggestion locationBias = nearbySearchRequest.getInfoSuggestion();

        final PlacesHandler<NearbySearchResponse> handler = new PlacesHandler<>(
                NearbySearchResponse.class);
        final HttpRequest request = buildRequest("nearbysearch");
        request.mQueryParams.put("key", key);
        request.mQueryParams.put("keyword", keyword);

        // Uses the same location bias rule and format as autocompleteGet, but sends no types or
        // offset.
        if (locationBias != null && locationBias.getGeometry() != null) {
            final InfoSuggestion.Geometry geometry = locationBias.getGeometry();
            final String location = String.format(Locale.US, "%1.3f,%2.3f",
                    geometry.getLatitude(),
                    geometry.getLongitude());
            request.mQueryParams.put("location", location);

            final String radius = Integer.toString(100000);
            request.mQueryParams.put("radius", radius);
        }

        request.setHandler(handler);
        HttpExecutor.getInstance().execute(request);

        return handler.mResult;
    }

    /*************************************************************************************************
     * Handlers
     *************************************************************************************************/

    public class PlacesHandler<T> extends BaseJsonHandler {

        /**
         * The target type for deserialization is kept here because T is erased at runtime.
         */
        public final Class<T> mClass;
        /**
         * Stays null until parse runs; every API method creates a new handler, so each instance
         * serves one request.
         */
        public T              mResult;

        public PlacesHandler(final Class<T> cls) {
            super();
            mClass = cls;
        }

        @Override
        public void parse(final Context context, final HttpRequest request,
                          final HttpResponse response, final Content content) {
            // Parses from the response's character stream with the factory
            // GsonFactory.getCacheFactory returns; the content store passed in is not used.
            mResult = GsonFactory.getCacheFactory().<T>fromJson(response.mReader, mClass);
        }
    }

}
