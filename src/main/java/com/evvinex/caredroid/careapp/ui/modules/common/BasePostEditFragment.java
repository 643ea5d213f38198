/*
 * Base edit fragment for writing a post with the sender's avatar and name, a subject, a body and a
 * row of picked photos. Photos come from two routes. A picker action URI can be built and handed
 * to the module callback, with the result returned as a ResourcePickerEvent on the event bus. The
 * camera roll callback can also hand over a file directly. Both routes add a path to
 * PhotoSelection, which keeps a map from path to view in step with the photo container.
 * restoreFieldsFromDraft fills in the sender header and hints once the user, the selected person
 * and the draft are present, then focuses the first empty field after a delay.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.common.picker.CameraRollFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationEditFragment;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class BasePostEditFragment<T extends BaseCachedModel> extends BaseEditFragment<T> implements ModuleCallback, CameraRollFragment.Callback {

    public final static String TAG = BasePostEditFragment.class.getSimpleName();

    /**
     * A 100dp square frame holding a photo, with a close button overlaid at the top left and inset
     * by 16dp.
     */
    public static final class PhotoSelectionView extends FrameLayout {

        public ImageView mImageView;
        public ImageView mDeleteBton;

        public PhotoSelectionView(Context context) {
            super(context);

            final DisplayMetrics display = context.getResources().getDisplayMetrics();
            // Converts 16dp to pixels and truncates: a density of 1.5 gives 24px.
            final int marginPx = (int) (display.density * 16F);

            // The delete bton
            mDeleteBton = new ImageView(context);
            final VectorDrawableCompat iconClose = ViewGroupUtilsApi14.createVectorTintedDrawable(context, R.drawable.icon_close, R.color.pure_white);
            final LayoutParams deleteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            deleteParams.setMargins(marginPx, marginPx, marginPx, marginPx);
            deleteParams.gravity = Gravity.TOP | Gravity.LEFT;
            mDeleteBton.setLayoutParams(deleteParams);
            mDeleteBton.setBackground(ViewUtils.getSelectableItemBackground(context));
            mDeleteBton.setImageDrawable(iconClose);

            // The image
            mImageView = new ImageView(context);
            final LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mImageView.setLayoutParams(imageParams);

            this.addView(mImageView);
            // The delete button is added after the image so it draws on top.
            this.addView(mDeleteBton);

            // At a density of 1.5, 100dp becomes 150px on each side.
            final int size = (int) (display.density * 100F);
            final LayoutParams rootParams = new LayoutParams(size, size);
            setLayoutParams(rootParams);
        }
    }

    /**
     * Map from photo path to its view, kept in step with mContainer: addPhoto adds to both, and a
     * delete click removes from both. It also listens for clicks on every delete button and finds
     * the entry from the path stored in the button's tag.
     */
    public final static class PhotoSelection extends HashMap<String, PhotoSelectionView> implements View.OnClickListener {

        public WeakReference<Context> mContextRef;
        public LinearLayout mContainer;

        public PhotoSelection(Context context, LinearLayout container) {
            // A capacity of 5 only sizes the map at first; it does not limit how many photos can
            // be added.
            super(5);
            // The context is held through a weak reference, so once it has been collected addPhoto
            // does nothing.
            mContextRef = new WeakReference<>(context);
            mContainer = container;
        }

        public void addPhoto(String resource) {
            final Context context = mContextRef.get();
            if (context != null) {
                final PhotoSelectionView photoView = new PhotoSelectionView(context);
                final ImageView deleteBton = photoView.mDeleteBton;
                deleteBton.setOnClickListener(this);
                deleteBton.setTag(R.id.list_item_value, resource);

                ViewGroupUtilsApi14
                        .getRequestCreator(resource)
                        .fit()
                        .centerInside()
                        .into(photoView.mImageView);

                // A path that is already present replaces that key's view in the map, while the
                // earlier view stays in the container.
                put(resource, photoView);
                mContainer.addView(photoView);
            }
        }

        @Override
        public void onClick(View v) {
            String key = (String) v.getTag(R.id.list_item_value);
            // The key check makes a click on an entry that was already removed do nothing.
            if (containsKey(key)) {
                PhotoSelectionView photoView = get(key);
                mContainer.removeView(photoView);
                remove(key);
            }
        }
    }

    @BindView(R.id.module_base_post_edit_avatar) public AvatarCircleView mAvatarView;
    @BindView(R.id.module_base_post_edit_sender_name) public TextView mNameView;
    @BindView(R.id.module_base_post_edit_photos_container) public LinearLayout mPhotosContainer;
    @BindView(R.id.module_base_post_edit_subject) public ClearEditText mPostSubjectTxtView;
    @BindView(R.id.module_base_post_edit_body) public ClearEditText mPostBodyTxtView;

    public PhotoSelection mPhotoSelection;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_base_post_edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Created again for each new view, so it always adds to the current photo container.
        mPhotoSelection = new PhotoSelection(getActivity(), mPhotosContainer);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onModuleActionAsked(Uri actionUri) {
        // Passes module actions from child fragments on to this fragment's own callback.
        mCallback.onModuleActionAsked(actionUri);
    }

    //<editor-fold desc="Callback">
    @Override
    public void onCameraPickerAsked() {
        // Builds a camera picker action that asks for a thumbnail and is scoped to the person id
        // and entity name in this fragment's URI; the host carries out the action through the
        // callback.
        final Uri actionUri = ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA)
                .generateThumbnail()
                .withTarget(InboxConversationEditFragment.TAG)).forPerson(ModuleUri.getPersonId(getUri())).on(ModuleUri.getEntityName(getUri())).build();
        mCallback.onModuleActionAsked(actionUri);

    }

    @Override
    public void onGalleryPickerAsked() {
        // Same as the camera picker, but with the gallery picker type.
        final Uri actionUri = ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_GALLERY)
                .generateThumbnail()
                .withTarget(InboxConversationEditFragment.TAG)).forPerson(ModuleUri.getPersonId(getUri())).on(ModuleUri.getEntityName(getUri())).build();
        mCallback.onModuleActionAsked(actionUri);
    }
    //</editor-fold>

    @Override
    public void restoreFieldsFromDraft() {
        // Treats this fragment as an InboxConversationEditFragment and mDraft as an
        // InboxConversation, so these casts throw for any other subclass or draft type.
        final InboxConversationEditFragment fragment = (InboxConversationEditFragment) this;
        final InboxConversation conversation = (InboxConversation) mDraft;
        if (fragment.ensureView()) {
            final Person personYou = fragment.mPersonYou;
            // Nothing is filled in until the current user, the selected person and the draft are
            // all loaded.
            if (personYou != null && fragment.mPersonSelected != null && fragment.mDraft != null) {
                final Contact contact = personYou.getContact();
                fragment.mAvatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());
                final String name = Contact.resolveNameFromSession(fragment.getActivity(), fragment.mPersonYou.getId(),
                        SessionController.getInstance().getPersonId(), contact.getBestName(), R.string.you);
                fragment.mNameView.setText(name);
                fragment.mPostSubjectTxtView.setHint(R.string.inbox_conversations_edit_subject_hint);
                fragment.mPostBodyTxtView.setHint(R.string.inbox_conversations_edit_body_hint);
                // Focus moves 200 ms later, on a Handler bound to the calling thread's looper.
                new Handler().postDelayed(new InboxConversationEditFragment.FocusFirstEmptyField(fragment), 200L);
            }
        }
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        // Ignores picker events meant for other targets.
        if (!event.matchTarget(TAG)) {
            return;
        }

        if (event.mCancelled) {
            hideProgressDialog();
        } else if (event.isProcessing()) {
            // The progress dialog is shown only at processing step 0, so later steps do not show
            // it again.
            if (event.mProcessing == 0) {
                showProgressDialog(false, getString(R.string.picker_processing));
            }
        } else if (event.mProcessed) {
            hideProgressDialog();
            // Handles only the first constant of the result type; the result is then read as an
            // image, and its thumbnail path is added if it is not empty.
            if (event.getType().ordinal() == 0) {
                final ResourceMediaImage resourceImage = (ResourceMediaImage) event.mResult;
                if (resourceImage != null && !TextUtils.isEmpty(resourceImage.mFileThumbnail)) {
                    mPhotoSelection.addPhoto(resourceImage.mFileThumbnail);
                }
            }
        } else if (event.mFailed) {
            hideProgressDialog();
            // A failure hides the dialog and shows an alert toast with the event's error message.
            CareDroidToast.showText(getActivity(), event.getErrorMessage(getActivity()), CareDroidToast.Style.ALERT, 0);
        }
    }

    @Override
    public void onCameraRollPhotoSelected(File photo) {
        // Camera roll picks skip the event bus and add the file's absolute path directly.
        mPhotoSelection.addPhoto(photo.getAbsolutePath());
    }
}
