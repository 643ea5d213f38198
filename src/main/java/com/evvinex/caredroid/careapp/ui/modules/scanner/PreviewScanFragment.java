/*
 * Shows a captured medication scan image at a given on-screen rectangle, with a message explaining
 * why the scan should be retaken. The host must set mScanInfo (a MedicationScanInfo),
 * mScanImageRect and mFailureCount before onCreateView runs. onCreateView loads the image file
 * from ScanCache for that scan, then picks the message. A light problem takes priority over a
 * focus problem, and for focus the text depends on the failure count. Host notifications go
 * through mCallback, which defaults to a no-op. The retake button's behaviour is wired by the
 * matching view binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.view.AbsoluteLayoutCompat;
import com.walmart.caredroid.R;

import java.io.File;

public class PreviewScanFragment extends Fragment {

    public static final String TAG = PreviewScanFragment.class.getCanonicalName();

    /** Interface for callbacks. */
    public interface Callback  {

        /** The no-op fallback implementation. */
        Callback FALLBACK = new Callback() {

            @Override
            public void onFinishPreviewScanViewAsked() {
                // no-op
            }

            @Override
            public void onFinishPreviewScanViewAndTypeInsteadAsked() {
                // no-op
            }

        };

        // ==========================================================================================
        // ASKED
        // ==========================================================================================

        void onFinishPreviewScanViewAsked();

        void onFinishPreviewScanViewAndTypeInsteadAsked();
    }


    // ==============================================================================================
    // MEMBERS
    // ==============================================================================================

    public Callback mCallback = Callback.FALLBACK;

    /**
     * Must be a MedicationScanInfo, since onCreateView casts it to that type.
     */
    public ScanInfo mScanInfo;
    /**
     * Gives the image view's size and absolute position. For example, Rect(10, 20, 110, 220)
     * yields a 100×200 view placed at left 10, top 20.
     */
    public Rect mScanImageRect;

    @BindView(R.id.preview_scan_view_image)
    public ImageView mScanImageView;

    @BindView(R.id.preview_scan_quality_message)
    public ComponentSpannableTextView mQualityMsgView;

    /**
     * Number of failed scan attempts. With a focus problem, 1 shows the first focus message and 2
     * or more shows the second, clickable one. 0 or less sets no text, but the focus event is
     * still tracked.
     */
    public int mFailureCount;

    /**
     * Stays null until onCreateView binds the views, which is why onDestroyView checks it.
     */
    public Unbinder mUnbinder;

    // ==============================================================================================
    // LIFECYCLE
    // ==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = CareDroidTheme.from(getActivity())
                .inflate(R.layout.fragment_preview_scan, container, false);

        // The views must be bound before mScanImageView is used below.
        mUnbinder = ButterKnife.bind(this, view);

        mScanImageView.setLayoutParams(
                new AbsoluteLayoutCompat.LayoutParams(
                        mScanImageRect.width(),
                        mScanImageRect.height(),
                        mScanImageRect.left,
                        mScanImageRect.top));

        ScanCache scanCache = ScanCache.get(getActivity());

        File imageFile = scanCache.getImageFile(mScanInfo);
        // Loads the cached image file for this scan into the image view, with no completion
        // callback.
        ViewGroupUtilsApi14.with(getActivity()).load(imageFile).into(mScanImageView, null);

        // Fetched before the branch because it serves both as the format argument of the second
        // focus message and as the text span made clickable.
        String textClickable_part = getString(R.string.preview_scan_quality_message_out_of_focus_experience_2_clickable_part);

        MedicationScanInfo medScanInfo = (MedicationScanInfo) mScanInfo;
        // Light is checked first, so when both light and focus are poor, only the light message
        // and the light analytics event appear.
        if (!medScanInfo.mIsLightEstimationIsGood) {
            // for light issue, text is static.
            mQualityMsgView.setText(getString(R.string.preview_scan_quality_message_not_enough_light));
            Analytics.getInstance().trackFeature("Medication scans", "Scan retake (light)");
        } else if (!medScanInfo.mIsFocusEstimationIsGood) { // for focus issue, text depends on failure count
            if (mFailureCount == 1) {
                mQualityMsgView.setText(getString(R.string.preview_scan_quality_message_out_of_focus_experience_1));
            } else if (mFailureCount > 1) {
                mQualityMsgView.setText(getString(R.string.preview_scan_quality_message_out_of_focus_experience_2, textClickable_part));
                // Colours the clickable part with the theme's secondary colour. Tapping it tells
                // the host the user wants to type instead.
                mQualityMsgView.clickify(CareDroidTheme.getInstance().getColorSecondary(),
                        (view1, position, textClickable_part1) -> mCallback.onFinishPreviewScanViewAndTypeInsteadAsked(),  textClickable_part);
            }
            Analytics.getInstance().trackFeature("Medication scans", "Scan retake (focus)");
        }

        return view ;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the case where onCreateView ended before binding, leaving
        // mUnbinder unset.
        if (mUnbinder != null)  mUnbinder.unbind();
    }
}
