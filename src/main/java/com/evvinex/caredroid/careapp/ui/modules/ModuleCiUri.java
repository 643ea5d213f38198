/*
 * Builds, converts and reads uris in the "exampleco-wellness" custom scheme. An instance collects
 * segments into a builder: the first non-empty one becomes the authority, later ones are appended
 * as path, and build returns the result. The static helpers turn https launch uris and item paths
 * into that scheme, test whether a uri is custom-scheme, launch or resolvable by ModulesProvider,
 * and read segments, the entity id and utm query parameters. getSegment converts launch uris
 * before reading, so both forms are indexed the same way.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.utils.PairCompat;

import java.util.ArrayList;
import java.util.List;

public class ModuleCiUri {

    public static final String TAG = ModuleCiUri.class.getSimpleName();

    public static final Uri BASE_URI = new Uri.Builder()
            .scheme("exampleco-wellness")
            .build();

    /**
     * Each instance starts from its own builder holding only the scheme of BASE_URI.
     */
    public Uri.Builder mBuilder = BASE_URI.buildUpon();
    public String  mFirstSegment;

    // Replaces everything up to and including "launch/" with the custom scheme
    public static Uri convertLaunchUriToCiuri(Uri launchUri) {
        String ciUri = launchUri.toString();
        int pos = ciUri.indexOf("launch") + "launch".length() + 1;
        ciUri = defaultScheme() + ciUri.substring(pos);
        return Uri.parse(ciUri);
    }

    public static Uri defaultScheme() {
        return Uri.parse("exampleco-wellness://");
    }

    public static Uri fromItemPath(String itemPath) {
        final StringBuilder builder = new StringBuilder();
        builder.append(defaultScheme());
        if (itemPath.startsWith("/")) {
            builder.append(itemPath.substring(1));
        } else {
            builder.append(itemPath);
        }
        return Uri.parse(builder.toString());
    }

    public static String getEntityId(Uri ciUri) {
        return getSegment(ciUri, 3);
    }

    // Position 0 is the authority of a custom scheme uri, higher positions are path segments
    public static String getSegment(Uri ciUri, int position) {
        String segment = null;
        try {
            final Uri uri = isLaunchUri(ciUri) ? convertLaunchUriToCiuri(ciUri) : ciUri;

            if (position == 0 && isCustomSchemeUri(uri)) {
                segment = uri.getAuthority();
            } else {
                segment = uri.getPathSegments().get(position - 1);
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to get segment " + position + " for ciuri: " + ciUri, e);
        }

        return segment;
    }

    public static List<PairCompat<String, String>> getUtmProperties(Uri uri) {
        final ArrayList<PairCompat<String, String>> utmProperties = new ArrayList<>();
        if (uri != null) {
            for (String param : uri.getQueryParameterNames()) {
                // Matches "utm_" anywhere in the name, not only as a prefix; a null uri gives an
                // empty list.
                if (param.contains("utm_")) {
                    utmProperties.add(new PairCompat<>(param, uri.getQueryParameter(param)));
                }
            }
        }

        return utmProperties;
    }

    public static boolean isCustomSchemeUri(Uri uri) {
        return ViewGroupUtilsApi14.isPresent(uri) && !TextUtils.isEmpty(uri.getHost()) && TextUtils.equals(uri.getScheme(), "exampleco-wellness");
    }

    public static boolean isLaunchUri(Uri uri) {
        return ViewGroupUtilsApi14.isPresent(uri) && !TextUtils.isEmpty(uri.getHost()) && TextUtils.equals(uri.getScheme(), "https") &&
                uri.getPathSegments() != null && uri.getPathSegments().size() > 0 && TextUtils.equals(uri.getPathSegments().get(0), "launch");
    }

    public static boolean isSupported(Uri uri) {
        // A valid uri is supported only if ModulesProvider has a resolver for it.
        return ModulesProvider.getInstance().getResolver(uri) != null;
    }

    public static boolean isValid(Uri uri) {
        return isCustomSchemeUri(uri) || isLaunchUri(uri);
    }

    public Uri build() {
        return mBuilder.build();
    }

    // The first segment becomes the authority, later ones are appended to the path
    public ModuleCiUri segment(String segment) {
        if (!TextUtils.isEmpty(segment)) {
            if (TextUtils.isEmpty(mFirstSegment)) {
                mFirstSegment = segment;
                mBuilder.authority(mFirstSegment);
            } else {
                mBuilder.appendEncodedPath(segment);
            }
        }

        return this;
    }
}
