/*
 * Sets up the camera for card scanning. ajustCameraParameters picks a focus mode and the fastest
 * preview frame rate that reaches at least 10 fps. ajustCameraUiParameters centres a framing
 * rectangle on the screen, scales it into camera-frame coordinates and copies that result into the
 * preview, picture-size and landscape-crop rects of CameraUiParameters. It reads the inherited
 * mScreenRect and mCameraRect, so both must hold real, non-zero sizes before it runs.
 * overrideRecommendedPreviewSize hands the preview-size choice to a shared utility.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerConstants;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;

import java.util.Arrays;
import java.util.List;

public class CardScanCameraHost
    extends BaseScanCameraHost
{
    public CardScanCameraHost(final Context context, final ScanSessionManager scanSessionManager)
    {
        super(context, scanSessionManager);
    }

    /**
     * Converts a fixed 355 dp card width into pixels using the display density, and the int cast
     * truncates the result; for example, a density of 2.0 gives 710, and 2.625 gives 931 (931.875
     * truncated).
     */
    public static int getCardSizeWidth(final Context context)
    {
        final float density = context.getResources().getDisplayMetrics().density;
        return (int)(355.0 * density);
    }

    @Override
    public void ajustCameraParameters(final Camera.Parameters params)
    {
        ScanCameraHostUtils.setFocus(params, ScannerConstants.AUTO_FOCUS, ScannerConstants.ENABLE_CONTINUOUS_FOCUS, true);

        // The platform may return null or an empty list here, and then the fps range is left as it
        // is.
        final List<int[]> supportedPreviewFpsRanges = params.getSupportedPreviewFpsRange();
        if (supportedPreviewFpsRanges != null && !supportedPreviewFpsRanges.isEmpty())
        {
            for (final int[] range : supportedPreviewFpsRanges)
            {
                Arrays.toString(range);
            }
        }

        if (supportedPreviewFpsRanges != null && !supportedPreviewFpsRanges.isEmpty())
        {
            // pick the range with the highest maximum fps, at least 10 fps
            int[] selectedFpsRange = null;
            for (final int[] fpsRange : supportedPreviewFpsRanges)
            {
                // Camera fps values are scaled by 1000, so 10 * 1000 means 10 fps. The minimum of
                // each range is ignored. Because the test is strictly greater, the earliest range
                // wins a tie. For example, with [15000,15000], [7000,30000] and [30000,30000], the
                // range [7000,30000] is chosen.
                int thisMax = fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
                if (thisMax >= 10 * 1000 &&
                    (selectedFpsRange == null ||
                     thisMax > selectedFpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]))
                {
                    selectedFpsRange = fpsRange;
                }
            }

            // If no supported range reaches 10 fps, the current preview range is kept.
            if (selectedFpsRange != null)
            {
                final int[] currentFpsRange = new int[2];
                params.getPreviewFpsRange(currentFpsRange);
                // The parameters are only written when the chosen range differs from the one
                // already set.
                if (!Arrays.equals(currentFpsRange, selectedFpsRange))
                {
                    Arrays.toString(selectedFpsRange);
                    params.setPreviewFpsRange(selectedFpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                                              selectedFpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                }
            }
        }
    }

    @Override
    public void ajustCameraUiParameters(final CameraUiParameters cameraUiParameters)
    {
        // The sides come from the screen width and height, limited by the ranges 240..1200 and
        // 240..675 as ScanCameraHostUtils applies them.
        final int thinSide = ScanCameraHostUtils.findDimensionInRange(mScreenRect.width(), 240, 1200);
        final int thickSide = ScanCameraHostUtils.findDimensionInRange(mScreenRect.height(), 240, 675);

        // These offsets centre the frame; for example, a 1080 px screen width with a 1000 px side
        // gives a left offset of 40.
        int leftOffset = (mScreenRect.width() - thinSide) / 2;
        int topOffset = (mScreenRect.height() - thickSide) / 2;

        cameraUiParameters.mPreviewFrameRect.set(leftOffset,
                                                 topOffset,
                                                 leftOffset + thinSide,
                                                 topOffset + thickSide);
        // useful visual debugging:
        final String framingRectLog = "Calculated framing rect: " + cameraUiParameters.mPreviewFrameRect;

        // Each edge is scaled from screen pixels to camera-frame pixels, multiplying before
        // dividing so integer division loses as little as possible. For example, left 40 on a 1080
        // px screen with a 1920 px camera width gives 76800 / 1080 = 71.
        Rect framingRectInPreviewFrame = new Rect(cameraUiParameters.mPreviewFrameRect);

        framingRectInPreviewFrame.left =
            framingRectInPreviewFrame.left * mCameraRect.width() / mScreenRect.width();
        framingRectInPreviewFrame.right =
            framingRectInPreviewFrame.right * mCameraRect.width() / mScreenRect.width();

        framingRectInPreviewFrame.top =
            framingRectInPreviewFrame.top * mCameraRect.height() / mScreenRect.height();
        framingRectInPreviewFrame.bottom =
            framingRectInPreviewFrame.bottom * mCameraRect.height() / mScreenRect.height();

        cameraUiParameters.mPreviewFrameUiRect.set(framingRectInPreviewFrame);

        // the rect in the UI frame is also what is being used to generate the picture size.
        cameraUiParameters.mPictureSizeUiRect.set(cameraUiParameters.mPreviewFrameUiRect);

        // for debugging:
        final String previewRectLog = "Calculated framing rect in preview: " + cameraUiParameters.mPreviewFrameUiRect;

        final String pictureRectLog = "Calculated picture rect in preview: " + cameraUiParameters.mPictureSizeUiRect;

        // The landscape crop uses the same camera-space rect as the preview frame.
        cameraUiParameters.mLandscapeCropFramingRect.set(cameraUiParameters.mPreviewFrameUiRect);
    }

    @Override
    public boolean overrideRecommendedPreviewSize(final Camera.Parameters parameters,
                                                  final Rect rect)
    {
        rect.toShortString();
        // The caller's rect and the screen rect are passed to the shared helper. This method
        // returns true whatever the helper chose.
        ScanCameraHostUtils.computeBestPreviewSizeValue(parameters, mScreenRect, rect, false);
        rect.toShortString();

        return true;
    }

}
