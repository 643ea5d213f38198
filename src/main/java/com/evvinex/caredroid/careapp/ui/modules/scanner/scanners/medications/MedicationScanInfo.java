/*
 * Captures one medication scan frame to disk and records its description. The constructor hands
 * the current frame from a scan result to native code, which saves the cropped image and grades
 * its luminance and sharpness. The grades are compared with the result's thresholds, the exposed
 * fields are written as JSON to the session's info file, and a larger metadata block is embedded
 * as an EXIF comment in the saved image. Any failure during construction is rethrown wrapped, so
 * no partly built instance is returned, while a metadata failure is only reported. serialize
 * produces the same JSON as the info file.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.graphics.Rect;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.model.ExifInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.model.ExifScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.carevision.CareVision;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.FileOutputStream;
import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;

public class MedicationScanInfo extends ScanInfo {

    /**
     * Preview buffer size taken from the host and passed to the native save.
     */
    @SerializedName("size")
    @Expose
    public int mSize;

    /**
     * Camera frame width and height, taken from the host's camera rect.
     */
    @SerializedName("original_width")
    @Expose
    public int mOriginalWidth;

    @SerializedName("original_height")
    @Expose
    public int mOriginalHeight;

    /**
     * Grades returned by the native save; the two booleans below judge them against the scan
     * result's thresholds.
     */
    @SerializedName("luminance_grade")
    @Expose
    public int mLuminanceGrade;

    @SerializedName("sharpness_grade")
    @Expose
    public int mSharpnessGrade;

    /**
     * True unless the sharpness grade counts as out of focus for the result's threshold.
     */
    @SerializedName("is_focus_estimation_is_good")
    @Expose
    public boolean mIsFocusEstimationIsGood;

    /**
     * True unless the luminance grade counts as too dark for the result's threshold.
     */
    @SerializedName("is_light_estimation_is_good")
    @Expose
    public boolean mIsLightEstimationIsGood;

    public MedicationScanInfo(BaseScanCameraHost baseScanCameraHost,
                              MedicationScanResult medicationScanResult) throws Exception {
        // The base gets the session id from the host's scan session and the scan type; it holds
        // mSessionId and mScanId, which pick the cache paths below.
        super(baseScanCameraHost.mScanSessionManager.mSession.mId, ScanInfo.ScanType.MEDICATION_SCAN);

        // Declared outside the try so finally can close it whichever step fails; closeQuietly does
        // nothing with a null stream.
        FileOutputStream fileOutputStream = null;
        try {
            ScanCache scanCache = ScanCache.get(baseScanCameraHost.mScanSessionManager.mContext);

            Rect cameraRect = baseScanCameraHost.mCameraRect;
            // The landscape crop framing rect bounds the region saved, passed as left, top, width
            // and height.
            Rect vuforiaOverlayFrame = baseScanCameraHost.mCameraUiParameters.mLandscapeCropFramingRect;
            mSize = baseScanCameraHost.mPreviewBufferSize;
            mOriginalWidth = cameraRect.width();
            mOriginalHeight = cameraRect.height();

            long t = System.currentTimeMillis();
            diffTime(t);
            // Image path in the scan cache for this session and scan; the native call writes the
            // picture there.
            final String imageFiledir = scanCache.getImageFile(mSessionId, mScanId).toString();

            // The native call receives the raw preview frame in the host's format, the full frame
            // size, the crop region and the output path, and returns the quality grades.
            CareVision.ImageQuality imageQuality = CareVision.nativeTakePicture(baseScanCameraHost.mPreviewFormat, medicationScanResult.mCurrentFrame, baseScanCameraHost.mPreviewBufferSize,
                    mOriginalWidth, mOriginalHeight,
                    vuforiaOverlayFrame.left, vuforiaOverlayFrame.top, vuforiaOverlayFrame.width(), vuforiaOverlayFrame.height(),
                    true, imageFiledir);

            // A non-success result aborts before any grade or the info file is written; the catch
            // below wraps it.
            if (imageQuality.mResult != CareVision.RESULT_CS_SUCCESS) {
                throw new Exception("Failed to save the scan");
            }

            mLuminanceGrade = imageQuality.getLuminanceGrade();
            mSharpnessGrade = imageQuality.getSharpnessGrade();

            // A good estimate means not out of focus (or not too dark) against the scan result's
            // thresholds.
            mIsFocusEstimationIsGood = !CareVision.ImageQuality.isOutOfFocus(imageQuality.mSharpnessGrade, medicationScanResult.mSharpnessGradeThreshold);
            mIsLightEstimationIsGood = !CareVision.ImageQuality.isTooDark(imageQuality.mLuminanceGrade, medicationScanResult.mLuminanceGradeThreshold);

            fileOutputStream = new FileOutputStream(scanCache.getInfoFile(mSessionId, mScanId));
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only fields marked @Expose are written, here or inherited, so the rest stay out of
            // the file.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            final Gson gson = gsonBuilder.create();
            fileOutputStream.write(gson.toJson(this, MedicationScanInfo.class).getBytes());

            // Metadata is added once the image exists; 10000 is passed as the service version, and
            // a host that is not a MedicationsScanCameraHost fails the cast and with it the whole
            // scan.
            addMetadata(imageFiledir, 10000, (MedicationsScanCameraHost) baseScanCameraHost);
            diffTime(t);
        } catch (Exception e) {
            // Every failure, the quality check included, becomes one exception with its cause
            // attached.
            throw new Exception("Failed to add the scan", e);
        } finally {
            // Runs on success and failure alike; an image already written is left in the cache.
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Writes the scan metadata as an EXIF comment into the saved image.
     */
    public final void addMetadata(final String imagePath, final int serviceVersion, final MedicationsScanCameraHost host) {
        // Failures here are reported and swallowed, so the scan is kept even without its EXIF
        // comment.
        try {
            final ExifInfo request = new ExifInfo();
            request.mVersion = serviceVersion;
            request.mUserAgent = HttpExecutor.getHttpUserAgent(host.mContext);

            // Scan Info properties
            ExifScanInfo scanInfo = request.mScanInfo;
            scanInfo.mOriginalWidth = mOriginalWidth;
            scanInfo.mOriginalHeight = mOriginalHeight;
            // Rotation and the four pre- and post-crop scale factors are all fixed at 1.
            scanInfo.mRotationAngle = 1;

            // The crop ROI is taken from the portrait crop framing rect as x, y, width and height.
            final Rect cropFrameRect = host.mCameraUiParameters.mPortraitCropFramingRect;
            scanInfo.mCropRoiX = cropFrameRect.left;
            scanInfo.mCropRoiY = cropFrameRect.top;
            scanInfo.mCropRoiWidth = cropFrameRect.width();
            scanInfo.mCropRoiHeight = cropFrameRect.height();

            scanInfo.mPreCropScaleX = 1;
            scanInfo.mPreCropScaleY = 1;
            scanInfo.mPostCropScaleX = 1;
            scanInfo.mPostCropScaleY = 1;

            // X uses the vertical view angle and Y the horizontal, and the focal lengths below
            // pair them with camera height and width in the same way.
            scanInfo.mViewAngleX = host.mParameters.getVerticalViewAngle();
            scanInfo.mViewAngleY = host.mParameters.getHorizontalViewAngle();

            scanInfo.mNormalizedFocalLengthXFov = host.getNormalizedFocalLengthFov(host.mParameters.getVerticalViewAngle(), host.mCameraRect.height());
            scanInfo.mNormalizedFocalLengthYFov = host.getNormalizedFocalLengthFov(host.mParameters.getHorizontalViewAngle(), host.mCameraRect.width());

            // Edge ROIs come from the host's portrait crop bands, each stored as x, y, width and
            // height.
            scanInfo.mLeftEdgeRoiX = host.mPortraitCropRoiLeft.left;
            scanInfo.mLeftEdgeRoiY = host.mPortraitCropRoiLeft.top;
            scanInfo.mLeftEdgeRoiWidth = host.mPortraitCropRoiLeft.width();
            scanInfo.mLeftEdgeRoiHeight = host.mPortraitCropRoiLeft.height();

            scanInfo.mRightEdgeRoiX = host.mPortraitCropRoiRight.left;
            scanInfo.mRightEdgeRoiY = host.mPortraitCropRoiRight.top;
            scanInfo.mRightEdgeRoiWidth = host.mPortraitCropRoiRight.width();
            scanInfo.mRightEdgeRoiHeight = host.mPortraitCropRoiRight.height();

            // Device Info
            request.mDeviceInfo = PlatformUtils.collectDeviceInfo();

            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(PlatformUtils.DeviceInfo.class, new JsonSerializer<PlatformUtils.DeviceInfo>() {
                @Override
                public JsonElement serialize(PlatformUtils.DeviceInfo deviceInfo, Type type, JsonSerializationContext jsonSerializationContext) {
                    return GsonFactory.getCacheFactory().toJsonTree(deviceInfo);
                }
            });
            gsonBuilder.registerTypeAdapter(ExifScanInfo.class, new JsonSerializer<ExifScanInfo>() {
                @Override
                public JsonElement serialize(ExifScanInfo exifScanInfo, Type type, JsonSerializationContext jsonSerializationContext) {
                    return GsonFactory.getCacheFactory().toJsonTree(exifScanInfo);
                }
            });

            // The request is turned into JSON by the shared cache Gson from GsonFactory.
            final String gsonedExif = GsonFactory.getCacheFactory().toJson(request);
            // The JSON is written as a comment into the image at the given path, with the crop
            // width and height passed alongside.
            CareVision.nativeExifAddComment(imagePath, 1, request.mScanInfo.mCropRoiWidth, request.mScanInfo.mCropRoiHeight, gsonedExif);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to save metadata", e);
        }
    }

    @Override
    public String serialize() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        final Gson gson = gsonBuilder.create();
        return gson.toJson(this, MedicationScanInfo.class);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MedicationScanInfo{");
        sb.append("mSize=").append(mSize);
        sb.append(", mOriginalWidth=").append(mOriginalWidth);
        sb.append(", mOriginalHeight=").append(mOriginalHeight);
        sb.append(", mSharpnessGrade=").append(mSharpnessGrade);
        sb.append(", mLuminanceGrade=").append(mLuminanceGrade);
        sb.append(", mIsFocusEstimationIsGood=").append(mIsFocusEstimationIsGood);
        sb.append(", mIsLightEstimationIsGood=").append(mIsLightEstimationIsGood);
        sb.append('}');
        return sb.toString();
    }
}
