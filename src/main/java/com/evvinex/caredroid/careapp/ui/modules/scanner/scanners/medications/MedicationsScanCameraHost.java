/*
 * Configures the camera for medication scanning and works out the framing geometry that the
 * scanner uses. ajustCameraParameters sets the focus mode. ajustCameraUiParameters centers a
 * framing rect on the screen, scales it into camera-preview coordinates, and centers a rect of the
 * same size in the picture. It then derives two edge bands in both a landscape and a portrait
 * layout, together with a crop rect around each pair of bands. Inputs come from the inherited
 * mScreenRect, mCameraRect and mPictureSize. Results go into the passed CameraUiParameters and the
 * public Rect fields, which each call overwrites in place.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerConstants;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;

public class MedicationsScanCameraHost extends BaseScanCameraHost {

    public MedicationsScanCameraHost(Context context, ScanSessionManager sessionManager) {
        super(context, sessionManager);
    }

    /**
     * The Roi rects hold the edge bands in preview-UI coordinates. The CropRoi rects hold the same
     * bands shifted so that the matching crop framing rect's top-left corner is the origin.
     */
    public Rect mLandscapeRoiLeft = new Rect();
    public Rect mLandscapeRoiRight = new Rect();
    public Rect mLandscapeCropRoiLeft = new Rect();
    public Rect mLandscapeCropRoiRight = new Rect();

    public Rect mPortraitRoiLeft = new Rect();
    public Rect mPortraitRoiRight = new Rect();
    public Rect mPortraitCropRoiLeft = new Rect();
    public Rect mPortraitCropRoiRight = new Rect();

    @Override
    public void ajustCameraParameters(Camera.Parameters cameraParameters) {
        ScanCameraHostUtils.setFocus(cameraParameters, ScannerConstants.AUTO_FOCUS, ScannerConstants.ENABLE_CONTINUOUS_FOCUS, true);
    }

    @Override
    public void ajustCameraUiParameters(CameraUiParameters cameraUiParameters) {
        // The frame is centered by splitting the leftover space equally. For example, a
        // 1080-pixel-wide screen with a width of 675 gives leftOffset (1080 - 675) / 2 = 202,
        // using integer division.
        final int width = ScanCameraHostUtils.findDimensionInRange(mScreenRect.width(), 200, 675);
        final int height = ScanCameraHostUtils.findDimensionInRange(mScreenRect.height(), 200, 1200);

        final int leftOffset = (mScreenRect.width() - width) / 2;
        final int topOffset = (mScreenRect.height() - height) / 2;

        cameraUiParameters.mPreviewFrameRect.set(leftOffset, topOffset, leftOffset + width, topOffset + height);

        final String framingRectMessage = "Calculated framing rect: " + cameraUiParameters.mPreviewFrameRect;

        // Create a matching Rect as much as we can in the preview view
        final Rect framingRectInPreview = new Rect(cameraUiParameters.mPreviewFrameRect);
        // Each screen coordinate is scaled by the ratio of camera size to screen size, multiplying
        // before dividing so integer division loses less. With a camera width of 1920 and a screen
        // width of 1080, left 202 becomes 202 * 1920 / 1080 = 359. The screen rect must have a
        // nonzero width and height.
        framingRectInPreview.left = framingRectInPreview.left * mCameraRect.width() / mScreenRect.width();
        framingRectInPreview.right = framingRectInPreview.right * mCameraRect.width() / mScreenRect.width();
        framingRectInPreview.top = framingRectInPreview.top * mCameraRect.height() / mScreenRect.height();
        framingRectInPreview.bottom = framingRectInPreview.bottom * mCameraRect.height() / mScreenRect.height();
        cameraUiParameters.mPreviewFrameUiRect.set(framingRectInPreview);

        final String framingRectInPreviewMessage = "Calculated framing rect in preview: " + cameraUiParameters.mPreviewFrameUiRect;

        // Center a Rect of the same size in the picture
        final int pictureLeftOffset = (mPictureSize.width() - width) / 2;
        final int pictureTopOffset = (mPictureSize.height() - height) / 2;

        cameraUiParameters.mPictureSizeUiRect.set(pictureLeftOffset, pictureTopOffset, pictureLeftOffset + width, pictureTopOffset + height);

        final String pictureRectMessage = "Calculated picture rect UI in preview: " + cameraUiParameters.mPictureSizeUiRect;

        // In landscape, the right band sits on the frame's top edge and the left band on its
        // bottom edge. So the crop runs from the right band's top-left corner to the left band's
        // bottom-right corner, covering both bands.
        getEdgesRoi(cameraUiParameters.mPreviewFrameUiRect, true, mLandscapeRoiLeft, mLandscapeRoiRight);
        cameraUiParameters.mLandscapeCropFramingRect.left = mLandscapeRoiRight.left;
        cameraUiParameters.mLandscapeCropFramingRect.top = mLandscapeRoiRight.top;
        cameraUiParameters.mLandscapeCropFramingRect.right = mLandscapeRoiLeft.right;
        cameraUiParameters.mLandscapeCropFramingRect.bottom = mLandscapeRoiLeft.bottom;

        mLandscapeCropRoiLeft.set(mLandscapeRoiLeft);
        // Subtracting the crop's top-left corner turns the band into coordinates inside the
        // cropped image. The right and bottom edges use the same offsets, so the band's size does
        // not change.
        mLandscapeCropRoiLeft.left -= cameraUiParameters.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiLeft.top -= cameraUiParameters.mLandscapeCropFramingRect.top;
        mLandscapeCropRoiLeft.right -= cameraUiParameters.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiLeft.bottom -= cameraUiParameters.mLandscapeCropFramingRect.top;

        mLandscapeCropRoiRight.set(mLandscapeRoiRight);
        mLandscapeCropRoiRight.left -= cameraUiParameters.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiRight.top -= cameraUiParameters.mLandscapeCropFramingRect.top;
        mLandscapeCropRoiRight.right -= cameraUiParameters.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiRight.bottom -= cameraUiParameters.mLandscapeCropFramingRect.top;

        // In portrait the labels swap: the left band lies on the frame's top edge and the right
        // band on its bottom edge. That is why this crop starts at the left band's top-left corner
        // and ends at the right band's bottom-right corner.
        getEdgesRoi(cameraUiParameters.mPreviewFrameUiRect, false, mPortraitRoiLeft, mPortraitRoiRight);
        cameraUiParameters.mPortraitCropFramingRect.left = mPortraitRoiLeft.left;
        cameraUiParameters.mPortraitCropFramingRect.top = mPortraitRoiLeft.top;
        cameraUiParameters.mPortraitCropFramingRect.right = mPortraitRoiRight.right;
        cameraUiParameters.mPortraitCropFramingRect.bottom = mPortraitRoiRight.bottom;

        mPortraitCropRoiLeft.set(mPortraitRoiLeft);
        mPortraitCropRoiLeft.left -= cameraUiParameters.mPortraitCropFramingRect.left;
        mPortraitCropRoiLeft.top -= cameraUiParameters.mPortraitCropFramingRect.top;
        mPortraitCropRoiLeft.right -= cameraUiParameters.mPortraitCropFramingRect.left;
        mPortraitCropRoiLeft.bottom -= cameraUiParameters.mPortraitCropFramingRect.top;

        mPortraitCropRoiRight.set(mPortraitRoiRight);
        mPortraitCropRoiRight.left -= cameraUiParameters.mPortraitCropFramingRect.left;
        mPortraitCropRoiRight.top -= cameraUiParameters.mPortraitCropFramingRect.top;
        mPortraitCropRoiRight.right -= cameraUiParameters.mPortraitCropFramingRect.left;
        mPortraitCropRoiRight.bottom -= cameraUiParameters.mPortraitCropFramingRect.top;
    }

    /**
     * Both layouts produce horizontal bands that span the frame's full width; isLandscape only
     * changes which band is called left. For a frame (0,100,400,500), the band height is 100 and
     * the radius is 50. Landscape gives left (0,450,400,550) and right (0,50,400,150), and
     * portrait gives the reverse. Horizontal edges are truncated by the int cast, while vertical
     * edges use Math.round.
     */
    public static void getEdgesRoi(Rect frameRect, boolean isLandscape, Rect leftEdge, Rect rightEdge) {
        // Each edge band is 25% of the frame height, centered on the edge
        final float height = frameRect.height() * 0.25f;
        final float radius = height * 0.5f;

        final float lowerBaseLength = isLandscape ? frameRect.left : frameRect.top;
        final float upperBaseLength = isLandscape ? frameRect.right : frameRect.bottom;
        final float yLeft = isLandscape ? frameRect.top : frameRect.left;
        final float yRight = isLandscape ? frameRect.bottom : frameRect.right;

        if (isLandscape) {
            leftEdge.set((int)lowerBaseLength, Math.round(yRight - radius), (int)upperBaseLength, Math.round(yRight + radius));
            rightEdge.set((int)lowerBaseLength, Math.round(yLeft - radius), (int)upperBaseLength, Math.round(yLeft + radius));
        } else {
            leftEdge.set((int)yLeft, Math.round(lowerBaseLength - radius), (int)yRight, Math.round(lowerBaseLength + radius));
            rightEdge.set((int)yLeft, Math.round(upperBaseLength - radius), (int)yRight, Math.round(upperBaseLength + radius));
        }
    }

    // Focal length in pixels for a field of view given in degrees
    public double getNormalizedFocalLengthFov(double fovDegs, int dimension) {
        // The constant is pi/180, converting degrees to radians. For example, a 90-degree field of
        // view over 1000 pixels gives 500 / tan(45°) = 500.
        final double fovRads = fovDegs * 0.017453292519943295;
        return dimension / 2f / Math.tan(fovRads / 2.0);
    }

    @Override
    public boolean overrideRecommendedPreviewSize(Camera.Parameters cameraParameters, Rect recommendedPreviewRect) {
        // Do not override preferred size with one that would end up with a poor picture quality factor
        return false;
    }
}
