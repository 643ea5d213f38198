/*
 * Lets an activity pick a contact, image or video and reports the outcome as ResourcePickerEvent
 * posts on EventProvider.BUS. A caller gets the per-activity ResourcePicker from getInstance and
 * calls start with a Builder. start checks permissions, then launches a system contact picker, a
 * media picker manager, or a camera-or-gallery dialog whose choice re-enters start with a concrete
 * type. Results come back through onActivityResult and the manager, processor and dialog
 * callbacks, and each ends as a processing, processed, cancel or failed event. The in-flight image
 * manager, video manager and image live in static fields, so they are shared by every instance
 * between start and the result.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.DialogImagePickerFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.DialogVideoPickerFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.ResourceMediaImagePickerManager;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.ResourceMediaImageProcessor;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.ResourceMediaVideoPickerManager;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.ResourceMediaVideoProcessor;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.DetachableTask;
import com.evvinex.caredroid.pods.camera.CropImage;
import com.google.gson.annotations.SerializedName;
import com.walmart.caredroid.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("unused")
public final class ResourcePicker extends BaseActivity.LifeCycleAdapter implements DialogImagePickerFragment.Callback, DialogVideoPickerFragment.Callback, ResourceMediaImagePickerManager.Callback, ResourceMediaVideoPickerManager.Callback
{
    public static final    String TAG                                      = ResourcePicker.class.getSimpleName();
    /**
     * Request codes are built from this class's TAG. Image and video launches do not use these
     * codes; they are matched by PickerType ordinal in onActivityResult.
     */
    public static final    int    CONTACT_REQUEST_ID                       = Authorities.createRequestId(TAG, "contact");
    public static final    int    CROP_IMAGE_REQUEST_ID                    = Authorities.createRequestId(TAG, "cropImage");
    /**
     * Bundle key under which onActivitySavedInstance stores mBuilder and the constructor restores
     * it, so the request settings survive activity recreation.
     */
    public static final    String KEY_PHOTO_PICKER_PARAMETERS              = Authorities.createKeyConst(TAG, "resourcePhotoPickerParameters");
    private static final   String KEY_PHOTO_PICKER_RESOURCE_MEDIA_IMAGE   = Authorities.createKeyConst(TAG, "resourceMediaImage");
    private static final   String KEY_PHOTO_PICKER_RESOURCE_MEDIA_VIDEO   = Authorities.createKeyConst(TAG, "resourceMediaVideo");
    /**
     * One picker per activity. getInstance reads this map, the constructor writes to it, and
     * onActivityDestroyed removes the entry. The map wrapper is synchronized, and getInstance also
     * locks on the class.
     */
    public static final Map<BaseActivity, ResourcePicker> sInstances = Collections.synchronizedMap(new HashMap<BaseActivity, ResourcePicker>());


    /**
     * Static so the manager started in start is still reachable when onActivityResult runs. It is
     * set by start, reused by onActivityResult, and set to null once a processed or error outcome
     * is posted.
     */
    public static ResourceMediaImagePickerManager     sMediaImagePickerManager;
    /**
     * Holds a processed image while CropImage runs. onImageAvailable sets it, and the
     * CROP_IMAGE_REQUEST_ID result posts a clone of it and then clears it.
     */
    public static ResourceMediaImage                  sResourceMediaImage;
    public static ResourceMediaVideoPickerManager     sMediaVideoPickerManager;


    /**
     * Describes one pick request: the resource type, the picker type, an optional target tag, crop
     * settings and thumbnail generation. It travels as JSON through toActionParameter and
     * fromActionParameters, and as a Parcelable in the saved-instance Bundle.
     */
    public static final class Builder implements Parcelable
    {
        public static final int                                     DEFAULT_CROP_WIDTH  = 150;
        public static final int                                     DEFAULT_CROP_HEIGHT = 150;

        @SerializedName("type")             public final Resource.Type mType;
        /**
         * Left non-final because the camera-or-gallery dialog callbacks overwrite it with the
         * concrete camera or gallery type before calling start again.
         */
        @SerializedName("type_filter")      public       PickerType    mPickerType;
        @SerializedName("target_tag")       public       String        mTargetTag;
        @SerializedName("should_crop_image") public       boolean       mShouldCropImage;
        @SerializedName("should_create_thumbnails") public       boolean mShouldCreateThumbnails;
        /**
         * A value of 0 means unset, for example after JSON without crop fields is parsed, and the
         * getters then return the 150 default.
         */
        @SerializedName("crop_image_width") public       int mPhotoCropWidth;
        @SerializedName("crop_image_height") public       int mPhotoCropHeight;

        public Builder(Resource.Type type, PickerType pickerType)
        {
            mType = type;
            mPickerType = pickerType;
        }

        public static Builder create(Resource.Type type, PickerType pickerType)
        {
            return new Builder(type, pickerType);
        }

        /**
         * Applies Uri.decode before Gson parsing, so percent-encoded JSON is accepted. Fields
         * missing from the JSON keep Java defaults: null, false or 0.
         */
        public static Builder fromActionParameters(String json)
        {
            return GsonFactory.getCacheFactory().fromJson(Uri.decode(json), Builder.class);
        }

        public Builder cropImage()
        {
            return cropImage(DEFAULT_CROP_WIDTH, DEFAULT_CROP_HEIGHT);
        }

        /**
         * Turns on cropping and sets the crop output size in one step. cropImage() passes 150 by
         * 150.
         */
        public Builder cropImage(int width, int height)
        {
            mShouldCropImage = true;
            mPhotoCropWidth = width;
            mPhotoCropHeight = height;
            return this;
        }

        public Builder generateThumbnail()
        {
            mShouldCreateThumbnails = true;
            return this;
        }

        /**
         * Builds the runtime permissions that start checks before launching. For example, CONTACT
         * gives READ_CONTACTS, IMAGE with IMAGE_GALLERY gives read and write external storage, and
         * IMAGE_CAMERA gives CAMERA, plus both storage permissions on Samsung devices. The
         * *_CAMERA_OR_GALLERY types and any mismatched pair, such as IMAGE with CONTACT_BY_NAME,
         * give an empty list. A null mType, or a null picker type for IMAGE or VIDEO, throws
         * NullPointerException from the enum switch.
         */
        public List<String> getPermissionsFromType()
        {
            final List<String> permissions = new ArrayList<>();
            switch (mType) {
                case CONTACT:
                    permissions.add(Manifest.permission.READ_CONTACTS);
                    break;
                case IMAGE:
                case VIDEO:
                    switch (mPickerType) {
                        case IMAGE_CAMERA:
                        case VIDEO_CAMERA:
                            permissions.add(Manifest.permission.CAMERA);
                            if (PlatformUtils.isDeviceSamsung()) {
                                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                            break;
                        case IMAGE_GALLERY:
                        case VIDEO_GALLERY:
                            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            break;
                    }
            }
            // Read-only, so callers cannot add to or remove from the list start iterates.
            return Collections.unmodifiableList(permissions);
        }

        public int getPhotoCropHeight()
        {
            // Falls back when the field is 0. For example, a Builder with no crop call returns 150
            // here, while cropImage(300, 200) returns 200.
            return mPhotoCropHeight == 0 ? DEFAULT_CROP_HEIGHT : mPhotoCropHeight;
        }

        public int getPhotoCropWidth()
        {
            return mPhotoCropWidth == 0 ? DEFAULT_CROP_WIDTH : mPhotoCropWidth;
        }

        public PickerType getPickerType()
        {
            return mPickerType;
        }

        public String getTargetTag()
        {
            return mTargetTag;
        }

        public Resource.Type getType()
        {
            return mType;
        }

        public boolean shouldCreateThumbnails() {
            return mShouldCreateThumbnails;
        }

        public boolean shouldCropImage()
        {
            return mShouldCropImage;
        }

        public String toActionParameter()
        {
            return GsonFactory.getCacheFactory().toJson(this);
        }

        public Builder withTarget(String string)
        {
            mTargetTag = string;
            return this;
        }
        //region <Parcelable>

        public static final Creator<Builder> CREATOR = new Creator<Builder>()
        {
            @Override
            public Builder createFromParcel(Parcel source)
            {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size)
            {
                return new Builder[size];
            }
        };

        /**
         * Must read fields in exactly the order writeToParcel writes them. Enums travel as
         * ordinals, with -1 meaning null, so reordering Resource.Type or PickerType between
         * writing and reading would restore a different constant.
         */
        public Builder(Parcel source)
        {
            final int ordinalType = source.readInt();
            mType = ordinalType == -1 ? null : Resource.Type.values()[ordinalType];
            final int ordinalPickerType = source.readInt();
            mPickerType = ordinalPickerType == -1 ? null : PickerType.values()[ordinalPickerType];
            mTargetTag = source.readString();
            mShouldCropImage = source.readByte() != 0;
            mShouldCreateThumbnails = source.readByte() != 0;
            mPhotoCropWidth = source.readInt();
            mPhotoCropHeight = source.readInt();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Writes ordinal or -1 for null. The Parcel constructor maps -1 back to null instead
            // of indexing values().
            dest.writeInt(mType == null ? -1 : mType.ordinal());
            dest.writeInt(mPickerType == null ? -1 : mPickerType.ordinal());
            dest.writeString(mTargetTag);
            dest.writeByte(mShouldCropImage ? (byte) 1 : (byte) 0);
            dest.writeByte(mShouldCreateThumbnails ? (byte) 1 : (byte) 0);
            dest.writeInt(mPhotoCropWidth);
            dest.writeInt(mPhotoCropHeight);
        }

        //endregion </Parcelable>
    }

    /**
     * Declaration order matters. Ordinals run from CONTACT_BY_NAME 0 up to VIDEO_CAMERA_OR_GALLERY
     * 7. onActivityResult compares request codes with the ordinals of IMAGE_CAMERA (2),
     * IMAGE_GALLERY (3), VIDEO_CAMERA (5) and VIDEO_GALLERY (6), and Builder parcels store
     * ordinals.
     */
    public enum PickerType
    {
        /**
         * {@link android.app.Activity#startActivityForResult(android.content.Intent, int)} with data value to {@link android.provider.ContactsContract.Contacts#CONTENT_URI}
         */
        CONTACT_BY_NAME,
        /**
         * {@link android.app.Activity#startActivityForResult(android.content.Intent, int)} with data value to {@link android.provider.ContactsContract.CommonDataKinds.Email#CONTENT_URI}
         */
        CONTACT_BY_EMAIL,
        IMAGE_CAMERA,
        IMAGE_GALLERY,
        /**
         * Use {@link ResourcePickerEvent} to retrieve image data. Will show a dialog with camera or image choice.
         */
        IMAGE_CAMERA_OR_GALLERY,
        VIDEO_CAMERA,
        VIDEO_GALLERY,
        /**
         * Used to retrieve a video from Camera or Gallery.
         */
        VIDEO_CAMERA_OR_GALLERY,
    }

    /**
     * Returns the picker already registered for this activity, or builds one whose constructor
     * registers it. The bundle is used only when a new instance is built, so an existing instance
     * keeps its current mBuilder.
     */
    public static ResourcePicker getInstance(BaseActivity activity, Bundle bundle)
    {
        synchronized (ResourcePicker.class) {
            final ResourcePicker resourcePicker = sInstances.get(activity);
            return resourcePicker == null ? new ResourcePicker(activity, bundle) : resourcePicker;
        }
    }

    // --------------------------------------------------
    // Members
    // --------------------------------------------------
    public final BaseActivity    mActivity;
    /**
     * Held so callbacks can be detached and the dialog dismissed. After recreation,
     * onActivityCreated recovers it from the FragmentManager by tag.
     */
    public DialogImagePickerFragment mPhotoPickerDialog;
    public DialogVideoPickerFragment mVideoPickerDialog;
    /**
     * The current request. Every posted event carries it. It is null until start runs or a saved
     * state restores it.
     */
    public Builder mBuilder;

    // --------------------------------------------------
    // Constructor
    // --------------------------------------------------
    public ResourcePicker(final BaseActivity activity, final Bundle savedInstanceState)
    {
        mActivity = activity;
        // The guard keeps the lifecycle listener from being registered twice for the same
        // activity.
        if (!mActivity.mListeners.contains(this)) {
            mActivity.mListeners.add(this);
        }
        if (savedInstanceState != null) {
            mBuilder = savedInstanceState.getParcelable(KEY_PHOTO_PICKER_PARAMETERS);
        }
        // Overwrites any existing entry for this activity, so direct construction replaces the
        // instance getInstance would return.
        sInstances.put(activity, this);
    }

    /**
     * Dismisses both chooser dialogs. When a field is null, as after recreation, it first looks
     * the fragment up by tag. It uses dismissAllowingStateLoss so the call does not fail after
     * state is saved, and it clears each callback so a dismissed dialog cannot call back into this
     * picker.
     */
    public void hideProgressDialog(BaseActivity activity)
    {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (mPhotoPickerDialog == null) {
            mPhotoPickerDialog = (DialogImagePickerFragment) fragmentManager.findFragmentByTag(DialogImagePickerFragment.TAG);
        }
        if (mPhotoPickerDialog != null) {
            mPhotoPickerDialog.dismissAllowingStateLoss();
            mPhotoPickerDialog.setCallback(null);
            mPhotoPickerDialog = null;
        }
        if (mVideoPickerDialog == null) {
            mVideoPickerDialog = (DialogVideoPickerFragment) fragmentManager.findFragmentByTag(DialogVideoPickerFragment.TAG);
        }
        if (mVideoPickerDialog != null) {
            mVideoPickerDialog.dismissAllowingStateLoss();
            mVideoPickerDialog.setCallback(null);
            mVideoPickerDialog = null;
        }
    }

    @Override
    public void onActivityCreated(BaseActivity activity)
    {
        // Dialogs restored by the FragmentManager after recreation are new fragment objects with
        // no callback. Rewiring them here lets a choice made after rotation still reach this
        // picker.
        final FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        mPhotoPickerDialog = (DialogImagePickerFragment) fragmentManager.findFragmentByTag(DialogImagePickerFragment.TAG);
        if (mPhotoPickerDialog != null) {
            mPhotoPickerDialog.setCallback(this);
        }
        mVideoPickerDialog = (DialogVideoPickerFragment) fragmentManager.findFragmentByTag(DialogVideoPickerFragment.TAG);
        if (mVideoPickerDialog != null) {
            mVideoPickerDialog.setCallback(this);
        }
    }

    @Override
    public void onActivityDestroyed(BaseActivity activity)
    {
        // Detaches dialog callbacks so retained fragments keep no reference to this instance after
        // the activity is gone.
        if (mPhotoPickerDialog != null) {
            mPhotoPickerDialog.setCallback(null);
            mPhotoPickerDialog = null;
        }
        if (mVideoPickerDialog != null) {
            mVideoPickerDialog.setCallback(null);
            mVideoPickerDialog = null;
        }
        // Removing the entry makes the next getInstance for a recreated activity build a fresh
        // picker, which restores mBuilder from the Bundle.
        sInstances.remove(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are processed. RESULT_CANCELED posts a cancel event, and any
        // other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Image and video requests are identified by the picker type ordinal
            if (requestCode == PickerType.IMAGE_GALLERY.ordinal() || requestCode == PickerType.IMAGE_CAMERA.ordinal()) {
                final ResourceMediaImagePickerManager imageManager = sMediaImagePickerManager;
                if (imageManager != null) {
                    // The manager is static and may outlive the instance that started it, so its
                    // callback is pointed at this instance before any processing reports back.
                    imageManager.mCallback = this;
                    // When the manager has a pending output URI, the content behind it is copied
                    // into mFilePathOriginal first, so the processor reads a local file. The URI
                    // is cleared only after a non-null stream was copied. IO failures are printed,
                    // and processing continues with whatever file exists.
                    if (imageManager.mOutputUri != null) {
                        try {
                            final InputStream input = imageManager.getContext().getContentResolver().openInputStream(imageManager.mOutputUri);
                            final FileOutputStream output = new FileOutputStream(imageManager.mFilePathOriginal);
                            if (input != null) {
                                IOUtils.copy(input, output);
                                try {
                                    input.close();
                                } catch (IOException ignored) {
                                }
                                try {
                                    output.close();
                                } catch (IOException ignored) {
                                }
                                imageManager.mOutputUri = null;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Gallery picks return a content URI that sanitizeURI must turn into
                    // mFilePathOriginal. An empty path reports an error through the callback, and
                    // the callback's onError posts failed and clears both managers.
                    if (imageManager.mType == PickerType.IMAGE_GALLERY) {
                        if (data != null && data.getDataString() != null) {
                            imageManager.sanitizeURI(data.getData().toString());
                            if (!TextUtils.isEmpty(imageManager.mFilePathOriginal)) {
                                // The processor reports to the manager, not to this picker. The
                                // manager is expected to forward progress and the finished image
                                // to onImageProcessing and onImageAvailable.
                                final ResourceMediaImageProcessor processor = new ResourceMediaImageProcessor(imageManager.mFilePathOriginal,
                                        imageManager.mFolderName, imageManager.mShouldCropImage, imageManager.mShouldCreateThumbnails);
                                processor.mCallback = imageManager;
                                if (imageManager.mActivity.get() != null) {
                                    processor.mContext = imageManager.mActivity.get().getApplicationContext();
                                }
                                processor.start();
                            } else {
                                imageManager.mCallback.onError("File path was null");
                            }
                        } else {
                            imageManager.mCallback.onError("Image Uri was null!");
                        }
                    } else if (imageManager.mType == PickerType.IMAGE_CAMERA) {
                        // Camera captures were written to mFilePathOriginal, which the manager set
                        // before launching, so no URI from data is needed.
                        final ResourceMediaImageProcessor processor = new ResourceMediaImageProcessor(imageManager.mFilePathOriginal,
                                imageManager.mFolderName, imageManager.mShouldCropImage, imageManager.mShouldCreateThumbnails);
                        processor.mCallback = imageManager;
                        processor.start();
                    }
                }
            } else if (requestCode == PickerType.VIDEO_GALLERY.ordinal() || requestCode == PickerType.VIDEO_CAMERA.ordinal()) {
                final ResourceMediaVideoPickerManager videoManager = sMediaVideoPickerManager;
                if (videoManager != null) {
                    // The video gallery branch mirrors the image gallery branch. One difference: a
                    // missing URI in data ends silently, without an error callback.
                    if (requestCode == PickerType.VIDEO_GALLERY.ordinal()) {
                        if (data != null && data.getDataString() != null) {
                            videoManager.sanitizeURI(data.getData().toString());
                            if (!TextUtils.isEmpty(videoManager.mFilePathOriginal)) {
                                final ResourceMediaVideoProcessor processor = new ResourceMediaVideoProcessor(videoManager.mFilePathOriginal,
                                        videoManager.mFolderName, videoManager.mShouldCreateThumbnails);
                                processor.mCallback = videoManager;
                                if (videoManager.mActivity.get() != null) {
                                    processor.mContext = videoManager.mActivity.get().getApplicationContext();
                                }
                                processor.start();
                            } else if (videoManager.mCallback != null) {
                                videoManager.mCallback.onError("File path was null");
                            }
                        }
                    } else if (requestCode == PickerType.VIDEO_CAMERA.ordinal()) {
                        // Camera video is processed from the path the manager chose before
                        // recording. The processor reports to the manager, which is expected to
                        // call onVideoChosen.
                        final ResourceMediaVideoProcessor processor = new ResourceMediaVideoProcessor(videoManager.mFilePathOriginal,
                                videoManager.mFolderName, videoManager.mShouldCreateThumbnails);
                        processor.mCallback = videoManager;
                        if (videoManager.mActivity.get() != null) {
                            processor.mContext = videoManager.mActivity.get().getApplicationContext();
                        }
                        processor.start();
                    }
                }
            } else if (requestCode == CONTACT_REQUEST_ID) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        // The contact lookup runs off the main thread through
                        // SystemContactQueryTask, and executeSerial queues it behind earlier
                        // serial tasks. Its onSuccess posts the processed contact.
                        final SystemContactQueryTask contactQueryTask =
                                new SystemContactQueryTask(mActivity, mActivity.getContentResolver());
                        contactQueryTask.executeSerial(data.getData());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    EventProvider.BUS.post(ResourcePickerEvent.cancel(mBuilder));
                } else {
                    EventProvider.BUS.post(ResourcePickerEvent.failed(mBuilder));
                }
            } else if (requestCode == CROP_IMAGE_REQUEST_ID) {
                if (resultCode == Activity.RESULT_OK) {
                    // The crop result itself is not read here. The image built in onImageAvailable
                    // already holds the crop target path in mFileCropped, so a clone of it is
                    // posted and both statics are cleared to end the request.
                    if (sResourceMediaImage != null) {
                        EventProvider.BUS.post(ResourcePickerEvent.processed(mBuilder, (Resource) sResourceMediaImage.clone()));
                        sMediaImagePickerManager = null;
                        sResourceMediaImage = null;
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    EventProvider.BUS.post(ResourcePickerEvent.cancel(mBuilder));
                } else {
                    EventProvider.BUS.post(ResourcePickerEvent.failed(mBuilder));
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            EventProvider.BUS.post(ResourcePickerEvent.cancel(mBuilder));
        }
    }
    @Override
    public void onActivitySavedInstance(Bundle outState)
    {
        if (mBuilder != null) {
            outState.putParcelable(KEY_PHOTO_PICKER_PARAMETERS, mBuilder);
        }
    }

    @Override
    public void onError(String message)
    {
        // Reports the message as an exception, posts failed for the current request, and clears
        // both static managers so a later result cannot reuse a failed manager.
        CareDroidBugReport.report(new Exception(message));
        EventProvider.BUS.post(ResourcePickerEvent.failed(mBuilder));
        sMediaImagePickerManager = null;
        sMediaVideoPickerManager = null;
    }

    @Override
    public void onImageAvailable(ResourceMediaImage image)
    {
        // Kept in the static field, not just posted, because a crop request must wait for
        // CROP_IMAGE_REQUEST_ID before the image is delivered.
        sResourceMediaImage = image;
        if (mBuilder.shouldCropImage()) {
            // Creates a new .jpg path in the manager's folder for the crop output. Its absolute
            // path also serves as the output URI given to CropImage.
            sResourceMediaImage.mFileCropped = ViewGroupUtilsApi14.generateFileName(sMediaImagePickerManager.mFolderName, "jpg").getAbsolutePath();
            final Uri croppedUri = Uri.parse(sResourceMediaImage.mFileCropped);
            final Uri originalUri = Uri.parse(sResourceMediaImage.mFilePathOriginal);
            final Intent cropIntent = new Intent(mActivity, CropImage.class);
            // Requests a 1:1 crop box, scaled to the Builder's raw crop width and height. These
            // extras are read by CropImage, and its result returns through onActivityResult with
            // CROP_IMAGE_REQUEST_ID.
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", mBuilder.mPhotoCropWidth);
            cropIntent.putExtra("outputY", mBuilder.mPhotoCropHeight);
            cropIntent.putExtra("output", croppedUri);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra("noFaceDetection", false);
            if (originalUri != null) {
                cropIntent.setData(originalUri);
            }
            mActivity.startActivityForResult(cropIntent, CROP_IMAGE_REQUEST_ID);
        } else {
            // Without cropping, the image is delivered at once and the manager is released.
            // sResourceMediaImage keeps this image until it is overwritten.
            EventProvider.BUS.post(ResourcePickerEvent.processed(mBuilder, image));
            sMediaImagePickerManager = null;
        }
    }

    @Override
    public void onImageProcessing(int progress)
    {
        EventProvider.BUS.post(ResourcePickerEvent.processing(mBuilder, progress));
    }

    /**
     * Called by the image chooser dialog. It dismisses the dialog, narrows the shared Builder from
     * IMAGE_CAMERA_OR_GALLERY to IMAGE_CAMERA, and re-enters start with permission checks. The
     * permissions for the concrete type are checked only now, because the combined type requires
     * none.
     */
    @Override
    public void onPhotoPickerCameraAsked()
    {
        hideProgressDialog(mActivity);
        mBuilder.mPickerType = PickerType.IMAGE_CAMERA;
        start(mBuilder, true);
    }

    @Override
    public void onPhotoPickerCancelAsked()
    {
        EventProvider.BUS.post(ResourcePickerEvent.cancel(mBuilder));
    }

    /**
     * Same flow as the camera choice, with the Builder narrowed to IMAGE_GALLERY, so the storage
     * permissions are checked now.
     */
    @Override
    public void onPhotoPickerGalleryAsked()
    {
        hideProgressDialog(mActivity);
        mBuilder.mPickerType = PickerType.IMAGE_GALLERY;
        start(mBuilder, true);
    }

    @Override
    public void onVideoChosen(ResourceMediaVideo video)
    {
        EventProvider.BUS.post(ResourcePickerEvent.processed(mBuilder, video));
        sMediaVideoPickerManager = null;
    }

    /**
     * Same as the photo camera choice: dismiss the dialog, narrow the Builder to VIDEO_CAMERA, and
     * restart with permission checks.
     */
    @Override
    public void onVideoPickerCameraAsked()
    {
        hideProgressDialog(mActivity);
        mBuilder.mPickerType = PickerType.VIDEO_CAMERA;
        start(mBuilder, true);
    }

    @Override
    public void onVideoPickerCancelAsked()
    {
        EventProvider.BUS.post(ResourcePickerEvent.cancel(mBuilder));
    }

    @Override
    public void onVideoPickerGalleryAsked()
    {
        hideProgressDialog(mActivity);
        mBuilder.mPickerType = PickerType.VIDEO_GALLERY;
        start(mBuilder, true);
    }

    /**
     * Dispatches on resource type, then picker type. mBuilder is stored first so that saved state,
     * callbacks and events all refer to this request. If overridePermissions is true and any
     * permission is missing, it requests them with code 10 and returns without launching. The
     * caller must call start again once they are granted.
     */
    public void start(Builder builder, boolean overridePermissions)
    {
        mBuilder = builder;
        final Resource.Type type = builder.getType();
        if (overridePermissions) {
            final List<String> permissions = mBuilder.getPermissionsFromType();
            List<String> notGrantedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    notGrantedPermissions.add(permission);
                }
            }
            if (!notGrantedPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(mActivity, notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]), 10);
                return;
            }
        }
        if (type == Resource.Type.IMAGE) {
            if (builder.getPickerType() == PickerType.IMAGE_CAMERA) {
                try {
                    // The manager is created and launched inside try/catch. Any exception is sent
                    // to the bug report and swallowed, so no event is posted for that failure.
                    sMediaImagePickerManager = new ResourceMediaImagePickerManager(mActivity, PickerType.IMAGE_CAMERA, mBuilder.shouldCropImage(), mBuilder.shouldCreateThumbnails());
                    sMediaImagePickerManager.mCallback = this;
                    sMediaImagePickerManager.choose();
                } catch (Exception e) {
                    CareDroidBugReport.report(e);
                }
            } else if (builder.getPickerType() == PickerType.IMAGE_GALLERY) {
                try {
                    sMediaImagePickerManager = new ResourceMediaImagePickerManager(mActivity, PickerType.IMAGE_GALLERY, mBuilder.shouldCropImage(), mBuilder.shouldCreateThumbnails());
                    sMediaImagePickerManager.mCallback = this;
                    sMediaImagePickerManager.choose();
                } catch (Exception e) {
                    CareDroidBugReport.report(e);
                }
            } else if (builder.getPickerType() == PickerType.IMAGE_CAMERA_OR_GALLERY) {
                // Replaces any chooser dialog already showing under the same tag, in the same
                // transaction, so only one copy shows. The dialog's callbacks then call start
                // again with a concrete type.
                final FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                final Fragment previousFragment = fragmentManager.findFragmentByTag(DialogImagePickerFragment.TAG);
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (previousFragment != null) {
                    transaction.remove(previousFragment);
                }
                mPhotoPickerDialog = new DialogImagePickerFragment();
                mPhotoPickerDialog.setCallback(this);
                mPhotoPickerDialog.show(transaction, DialogImagePickerFragment.TAG, false);
            }
        } else if (type == Resource.Type.VIDEO) {
            if (builder.getPickerType() == PickerType.VIDEO_CAMERA) {
                try {
                    sMediaVideoPickerManager = new ResourceMediaVideoPickerManager(mActivity, PickerType.VIDEO_CAMERA, mBuilder.shouldCreateThumbnails());
                    sMediaVideoPickerManager.mCallback = this;
                    sMediaVideoPickerManager.choose();
                } catch (Exception e) {
                    CareDroidBugReport.report(e);
                }
            } else if (builder.getPickerType() == PickerType.VIDEO_GALLERY) {
                try {
                    sMediaVideoPickerManager = new ResourceMediaVideoPickerManager(mActivity, PickerType.VIDEO_GALLERY, mBuilder.shouldCreateThumbnails());
                    sMediaVideoPickerManager.mCallback = this;
                    sMediaVideoPickerManager.choose();
                } catch (Exception e) {
                    CareDroidBugReport.report(e);
                }
            } else if (builder.getPickerType() == PickerType.VIDEO_CAMERA_OR_GALLERY) {
                // Same replace-and-show steps as the image chooser, using the video dialog tag.
                final FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                final Fragment previousFragment = fragmentManager.findFragmentByTag(DialogVideoPickerFragment.TAG);
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (previousFragment != null) {
                    transaction.remove(previousFragment);
                }
                mVideoPickerDialog = new DialogVideoPickerFragment();
                mVideoPickerDialog.setCallback(this);
                mVideoPickerDialog.show(transaction, DialogVideoPickerFragment.TAG, false);
            }
        } else if (type == Resource.Type.CONTACT) {
            // CONTACT_BY_EMAIL picks from email rows and CONTACT_BY_NAME from contacts. Any other
            // picker type leaves the URI null.
            Uri contactUri = null;
            switch (mBuilder.getPickerType()) {
                case CONTACT_BY_EMAIL:
                    contactUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                    break;
                case CONTACT_BY_NAME:
                    contactUri = ContactsContract.Contacts.CONTENT_URI;
                    break;
            }
            final Intent pickIntent = new Intent(Intent.ACTION_PICK, contactUri);

            // Activity is supported - trigger an intent.
            if (IntentUtils.isIntentSupported(mActivity, pickIntent)) {
                try {
                    mActivity.startActivityForResult(pickIntent, CONTACT_REQUEST_ID);
                } catch (ActivityNotFoundException e) {
                    CareDroidToast.showText(mActivity, mActivity.getString(R.string.device_unsupported_action), CareDroidToast.Style.INFO, 0);
                }
            } else {
                CareDroidToast.showText(mActivity, mActivity.getString(R.string.device_unsupported_action), CareDroidToast.Style.INFO, 0);
            }
        }
    }

    /**
     * Inner, not static, so its callbacks read the outer picker's mBuilder at the moment they run.
     * The ContentResolver argument is accepted but not stored.
     */
    public final class SystemContactQueryTask extends DetachableTask<Activity, Uri, Void, ResourceContact>
    {
        public SystemContactQueryTask(Activity activity, ContentResolver contentResolver)
        {
            super(activity, null);
        }

        @Override
        public void onCancelled(ResourceContact result)
        {
            EventProvider.BUS.post(ResourcePickerEvent.cancel(mBuilder));
        }

        @Override
        public void onSuccess(ResourceContact result)
        {
            EventProvider.BUS.post(ResourcePickerEvent.processed(mBuilder, result));
        }

        @Override
        public ResourceContact doInBackground(Uri... params)
        {
            // Runs in the background and reads only the first URI.
            // ResourceContact.getContactFromUri builds the contact from the task's activity.
            return ResourceContact.getContactFromUri(getActivity(), params[0]);
        }
    }
}
