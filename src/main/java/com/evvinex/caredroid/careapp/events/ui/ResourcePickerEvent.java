package com.evvinex.caredroid.careapp.events.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.squareup.otto.Produce;
import com.walmart.caredroid.R;

/**
 * Broadcasts results and statuses from the {@link com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker}
 * helper. This event will inform the receiver of multiple states in which the pickup operation is.
 * <ul>
 * <li>The pickup has been started/is in progress</li>
 * <li>The pickup has been cancelled</li>
 * <li>The pickup failed at some point, will report the corresponding {@link com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource.Type}</li>
 * <li>The pickup was successful, supply the results as a {@link com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource} object</li>
 * </ul>
 */
public class ResourcePickerEvent {

    // region Fields

    public final boolean mProcessed;
    public final boolean mCancelled;
    public final boolean mFailed;
    public       Resource mResult;
    public       ResourcePicker.Builder mBuilder;
    public final int      mProcessing;

    // endregion Fields

    // region Constructors

    public ResourcePickerEvent(ResourcePicker.Builder builder,
                               Resource result,
                               boolean processed,
                               boolean cancelled,
                               boolean failed,
                               int processing) {
        mBuilder = builder;
        mResult = result;
        mProcessed = processed;
        mCancelled = cancelled;
        mFailed = failed;
        // The sentinel progress values used by the factories below are: 0 for cancel/failed, 100
        // for processed, and the caller's value for processing.
        mProcessing = processing;
    }

    /**
     * Each factory sets exactly one of the processed/cancelled/failed flags, or none of them for
     * an in-progress update.
     */
    @Produce
    public static ResourcePickerEvent cancel(ResourcePicker.Builder builder) {
        // A cancel event has progress 0 and no result, so isProcessing() still returns true for
        // it; check mCancelled first.
        return new ResourcePickerEvent(builder, null, false, true, false, 0);
    }

    @Produce
    public static ResourcePickerEvent failed(ResourcePicker.Builder builder) {
        // A failed event also has progress 0 and no result; use getErrorMessage() to get the
        // message for the picked type.
        return new ResourcePickerEvent(builder, null, false, false, true, 0);
    }

    @Produce
    public static ResourcePickerEvent processed(ResourcePicker.Builder builder, Resource result) {
        // Progress is forced to 100 and mProcessed is set, so isProcessing() returns false once a
        // result exists.
        return new ResourcePickerEvent(builder, result, true, false, false, 100);
    }

    @Produce
    public static ResourcePickerEvent processing(ResourcePicker.Builder builder, int processing) {
        // The progress value is passed through unchecked; a value outside 0..100 makes
        // isProcessing() return false.
        return new ResourcePickerEvent(builder, null, false, false, false, processing);
    }

    // endregion Constructors

    // region Public Methods

    /**
     * Retrieve the localized error message
     *
     * @param context {@link android.content.Context} context used in order to localize error messages
     * @return {@link String} localized error message string, empty if the pickup did not fail
     */
    public String getErrorMessage(Context context) {
        // This dereferences mBuilder, so a failed event must carry a builder. Non-failed events
        // never touch it here.
        if (mFailed) {
            switch (mBuilder.getType()) {
                case CONTACT:
                    return context.getString(R.string.pickup_contact_error);

                case PICTURE:
                    return context.getString(R.string.pickup_picture_error);

                case VIDEO:
                    return context.getString(R.string.pickup_video_error);
            }
        }
        // This covers non-failed events and any type without a case above.
        return "";
    }

    /**
     * See {@link com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker.Builder#getTargetTag()}
     */
    public boolean matchTarget(String targetTag) {
        // A null builder is matched as a null tag, so it only equals a null targetTag.
        String builderTargetTag = mBuilder == null ? null : mBuilder.getTargetTag();
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(builderTargetTag, targetTag);
    }

    /**
     * See {@link com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker.Builder#getType()}
     */
    public Resource.Type getType() {
        // Unlike matchTarget, this does not guard against a null builder.
        return mBuilder.getType();
    }

    /**
     * Returns true while the pickup is still in progress
     *
     * @return true if the progress is within 0..100 and the resource is not processed yet, false otherwise
     */
    public boolean isProcessing() {
        // For example, processing(b, 40) gives true and processed(b, r) gives false.
        return mProcessing >= 0 && mProcessing <= 100 && !mProcessed;
    }

    // endregion Public Methods

}
