/*
 * Loads optional per-device camera overrides from an XML resource named after the phone's
 * manufacturer and model. Any non-word character in those names becomes an underscore and the
 * result is lowercased, so a model "A-B 1" becomes "a_b_1". When the resource is found, each
 * element's trimmed text is passed to set by tag name. Without one, every field keeps its default.
 * One instance is created per process on the first getInstance call.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;

import com.evvinex.caredroid.CareDroidBugReport;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class CZDeviceProfile {

    public boolean forcedPreviewSize = false;
    /**
     * Defaults used when the profile forces a size but leaves out a dimension tag.
     */
    public int forcedPreviewWidth = Integer.MAX_VALUE;
    public int forcedPreviewHeight = Integer.MAX_VALUE;

    public boolean forcedPictureSize = false;
    public int forcedPictureWidth = Integer.MAX_VALUE;
    public int forcedPictureHeight = Integer.MAX_VALUE;

    public boolean mFlipLandscapeOrientation = false;

    public static CZDeviceProfile sInstance;
    public static final Object sLock = new Object();

    public static CZDeviceProfile getInstance(Context context) {
        // Creation is synchronized so only one profile is built; the context from the first call
        // decides which resources are read.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new CZDeviceProfile(context);
            }
        }
        return sInstance;
    }

    /**
     * Create device profile according to underlying phone manufacturer and model.
     *
     * @param context application context
     */
    public CZDeviceProfile(Context context) {
        final String manufacturer = Build.MANUFACTURER.replaceAll("[\\W]", "_").toLowerCase(Locale.US);
        final String model = Build.MODEL.replaceAll("[\\W]", "_").toLowerCase(Locale.US);
        final String ressourceName = "camera_profile_" + manufacturer + "_" + model;

        final String packageName = context.getPackageName();
        final int ressourceId = context.getResources().getIdentifier(ressourceName, "xml", packageName);
        // getIdentifier returns 0 when no matching resource exists, leaving the defaults.
        if (ressourceId != 0) {
            final XmlResourceParser parser = context.getResources().getXml(ressourceId);
            StringBuilder contents = null;
            try {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // Each start tag begins a new text buffer, so an end tag receives the
                            // text collected since the most recent start tag.
                            contents = new StringBuilder();
                            break;
                        case XmlPullParser.TEXT:
                            if (contents != null)
                                contents.append(parser.getText());
                            break;
                        case XmlPullParser.END_TAG:
                            if (contents != null)
                                set(parser.getName(), contents.toString().trim());
                            break;
                    }
                    parser.next();
                }

            } catch (Exception e) {
                // A malformed number makes Integer.parseInt throw, which ends parsing here; values
                // read before it are kept.
                CareDroidBugReport.report(String.format("Exception parsing device profile for %s %s", Build.MANUFACTURER, Build.MODEL), e);
            }
        }
    }

    public final void set(String tag, String value) {
        if ("forcedPreviewSize".equals(tag)) {
            // Boolean.parseBoolean is true only for "true" in any case, so any other text turns
            // the flag off.
            forcedPreviewSize = Boolean.parseBoolean(value);
        } else if ("forcedPreviewWidth".equals(tag)) {
            forcedPreviewWidth = Integer.parseInt(value);
        } else if ("forcedPreviewHeight".equals(tag)) {
            forcedPreviewHeight = Integer.parseInt(value);
        } else if ("forcedPictureSize".equals(tag)) {
            forcedPictureSize = Boolean.parseBoolean(value);
        } else if ("forcedPictureWidth".equals(tag)) {
            forcedPictureWidth = Integer.parseInt(value);
        } else if ("forcedPictureHeight".equals(tag)) {
            forcedPictureHeight = Integer.parseInt(value);
        } else if ("flipLandscapeOrientation".equals(tag)) {
            mFlipLandscapeOrientation = Boolean.parseBoolean(value);
        }
    }

}
