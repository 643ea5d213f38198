/*
 * Shows a captured card scan for review. The image is placed at exactly the on-screen rect it was
 * taken from, with a description below it. Accept and retake taps are forwarded through Callback
 * by the binding class. newInstance only stores a URI argument, so mScanImageRect, mScanInfo and
 * mDescription must be assigned before the view is created, because onCreateView dereferences all
 * three.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.view.AbsoluteLayoutCompat;
import com.walmart.caredroid.R;

import java.io.File;

public class CardScanPreviewFragment
    extends BaseFragment
{
    public static final String TAG = CardScanPreviewFragment.class.getCanonicalName();
    public String mDescription;
    public ScanInfo mScanInfo;
    /**
     * The no-op FALLBACK lets clicks that arrive before a real callback is assigned do nothing,
     * instead of throwing on null.
     */
    public Callback mCallback = Callback.FALLBACK;
    public Rect mScanImageRect;

    @BindView(R.id.preview_scan_view_image)
    public ImageView mScanImageView;

    @BindView(R.id.preview_scan_image_description)
    public TextView mImageDescription;

    public Unbinder mUnbinder;

    public interface Callback
    {
        Callback FALLBACK = new Callback()
        {
            @Override
            public void onImageAccepted()
            {
                // Nothing.
            }

            @Override
            public void onImageRejected()
            {
                // Nothing.
            }
        };

        void onImageAccepted();

        void onImageRejected();
    }

    public static CardScanPreviewFragment newInstance(final Uri uri)
    {
        final CardScanPreviewFragment fragment = new CardScanPreviewFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The view is inflated without a parent, so the image's layout params are set by hand just
        // below.
        final View fragmentRoot = inflater.inflate(R.layout.fragment_preview_scan_id, null);
        mUnbinder = ButterKnife.bind(this, fragmentRoot);

        // make the preview exactly the same rect as the scan image
        final AbsoluteLayoutCompat.LayoutParams layoutParams = new AbsoluteLayoutCompat.LayoutParams(
                mScanImageRect.width(),
                mScanImageRect.height(),
                mScanImageRect.left,
                mScanImageRect.top);

        mScanImageView.setLayoutParams(layoutParams);

        // The image file is found in the scan cache from the scan info, then loaded into the image
        // view.
        final File imageFile = ScanCache.get(getActivity()).getImageFile(mScanInfo);
        ViewGroupUtilsApi14.with(getActivity()).load(imageFile).into(mScanImageView, null);
        mImageDescription.setText(mDescription);
        return fragmentRoot;
    }

    @Override
    public void onDestroyView()
    {
        // mUnbinder is null if onCreateView never ran, so views are unbound only when they were
        // bound, and this happens before the base teardown.
        if (mUnbinder != null)
        {
            mUnbinder.unbind();
        }
        super.onDestroyView();
    }
}
