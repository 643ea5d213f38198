/*
 * Holds what a media pick needs between launching the external picking activity and receiving its
 * result: the activity, the pick settings and the chosen file. Subclasses build the intent and
 * call startActivity. The uri that comes back passes through sanitizeURI into mFilePathOriginal.
 */
package com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;

import java.lang.ref.WeakReference;

/**
 * Base of the managers that launch the gallery or the camera for a media pick. The launch's
 * request code is the picker type's ordinal, which is how {@link ResourcePicker} routes the
 * result back; the activity is held weakly so a pending pick does not keep it alive.
 */
public abstract class ResourceMediaManager {

    public final WeakReference<Activity> mActivity;

    /** The application context, kept for work after the activity is gone. */
    public final Context mContext;

    public final ResourcePicker.PickerType mType;

    /** The working folder the picked media and their processed copies are written to. */
    public final String mFolderName;

    public final boolean mShouldCropImage;

    public final boolean mShouldCreateThumbnails;

    /** The picked or captured file; for a camera pick, where the camera is told to write. */
    public String mFilePathOriginal;

    public ResourceMediaManager(Activity iActivity, ResourcePicker.PickerType iType, String iFolderName, boolean iShouldCropImage, boolean iShouldCreateThumbnails) {
        mActivity = new WeakReference<>(iActivity);
        // Taken from the activity now, since the weak reference may be cleared later.
        mContext = iActivity.getApplicationContext();
        mType = iType;
        mFolderName = iFolderName;
        mShouldCropImage = iShouldCropImage;
        mShouldCreateThumbnails = iShouldCreateThumbnails;
    }

    public Context getContext() {
        final Activity activity = mActivity.get();
        // Falls back to the application context once the activity has been collected, so callers
        // always get a usable context.
        return activity != null ? activity : mContext;
    }

    /**
     * Starts the picking activity for a result, with the picker type's ordinal as request code.
     */
    public void startActivity(Intent iIntent) {
        final Activity activity = mActivity.get();
        // If the activity is gone, nothing is launched and no result will arrive.
        if (activity != null) {
            activity.startActivityForResult(iIntent, mType.ordinal());
        }
    }

    /**
     * Keeps the picked uri as the original file: a file uri becomes its path, any other uri (a
     * content uri) is kept whole and resolved by the processor.
     */
    public void sanitizeURI(String iUri) {
        if (iUri == null) {
            mFilePathOriginal = null;
        } else if (iUri.startsWith("file://")) {
            mFilePathOriginal = Uri.parse(iUri).getPath();
        } else {
            mFilePathOriginal = iUri;
        }
    }
}
