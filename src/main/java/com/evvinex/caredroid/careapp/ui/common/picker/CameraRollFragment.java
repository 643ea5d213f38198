/*
 * Shows the camera roll grid in three columns and turns cell taps into calls on mPhotoCallback.
 * newInstance stores the URI argument and asks for the instance to be retained. onCreate takes the
 * parent fragment as the module callback. onCreateView builds the adapter over the public DCIM and
 * Pictures directories and registers the fragment as the item listener. Photo taps pass the file
 * on, while header taps ask for the camera or gallery picker according to the header's subtype.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.view.ExtRecyclerView;
import com.walmart.caredroid.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Fragment listing all existing photo items available on external storages.
 */
public class CameraRollFragment extends BaseFragment implements CameraRollAdapter.OnItemClickListener {

    @BindView(R.id.camera_roll_list_view) public ExtRecyclerView mCameraRollList;
    public CameraRollAdapter mCameraRollAdapter;
    /**
     * Defaults to the shared no-op instance and stays that way when there is no parent fragment.
     */
    private ModuleCallback mModuleCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Replaced by the host; until then, taps go to the empty fallback.
     */
    public Callback mPhotoCallback = Callback.Fallback.INSTANCE;

    /**
     * Callback for the gallery picker.
     */
    public interface Callback {

        /**
         * A photo of the camera roll has been selected.
         * @param file The picture file's {@link File}
         */
        void onCameraRollPhotoSelected(@NonNull File file);

        void onCameraPickerAsked();
        void onGalleryPickerAsked();

        /**
         * No-op implementation so mPhotoCallback can always be called.
         */
        class Fallback implements Callback {
            public static final Callback INSTANCE = new Callback.Fallback();

            @Override
            public void onCameraRollPhotoSelected(@NonNull File file) { /* MADE TO BE EMPTY */ }
            @Override
            public void onCameraPickerAsked() { /* MADE TO BE EMPTY */ }
            @Override
            public void onGalleryPickerAsked() { /* MADE TO BE EMPTY */ }
        }
    }

    public static CameraRollFragment newInstance(@NonNull Uri uri) {
        final CameraRollFragment fragment = new CameraRollFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(arguments);
        // Keeps the same instance, and with it the adapter, across configuration changes.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent falls back to the no-op; a non-null parent that is not a ModuleCallback
        // makes this cast throw ClassCastException.
        mModuleCallback = (ModuleCallback) getParentFragment();
        if (mModuleCallback == null) {
            mModuleCallback = ModuleCallback.Fallback.INSTANCE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mCameraRollList is used right after this call, so the base class must inflate
        // getLayoutId and bind views here.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mCameraRollList.setHasFixedSize(true);
        // Three columns, so the first row holds the camera and gallery headers followed by the
        // newest photo.
        mCameraRollList.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // Both directories are scanned only when the view is created, so photos added later appear
        // only after the view is rebuilt.
        mCameraRollAdapter = new CameraRollAdapter(getActivity()
            , Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) // Discover DCIM
            , Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)); // Discover Pictures
        // Held through a weak reference, so the adapter does not keep this fragment alive.
        mCameraRollAdapter.mOnItemClickListener = new WeakReference<CameraRollAdapter.OnItemClickListener>(this);
        mCameraRollList.setAdapter(mCameraRollAdapter);
        mCameraRollList.setLocked(true);

        return rootView;
    }

    @Override
    public void onItemClick(CameraRollAdapter.CameraRollItem item, File file) {
        switch (item.mViewType) {

            case CameraRollAdapter.CameraRollItem.TYPE_ITEM:
                // The adapter forwards a photo cell only when it carries a file tag, so file is
                // non-null here.
                mPhotoCallback.onCameraRollPhotoSelected(file);
                break;
            // Header taps reach here with a null file.
            case CameraRollAdapter.CameraRollItem.TYPE_HEADER:
                final int subType = item.mSubType;
                // Subtype 1 opens the camera picker and subtype 2 the gallery; any other value
                // does nothing.
                if (subType == CameraRollAdapter.CameraRollItem.TYPE_CAMERA) {
                    mPhotoCallback.onCameraPickerAsked();
                } else if (subType == CameraRollAdapter.CameraRollItem.TYPE_GALLERY){
                    mPhotoCallback.onGalleryPickerAsked();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_camera_roll;
    }
}
