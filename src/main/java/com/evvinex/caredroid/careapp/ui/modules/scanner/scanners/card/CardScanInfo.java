/*
 * Holds the record for one insurance-card side. Building it saves the scan to the session's cache:
 * the constructor JPEG-encodes a region of the current preview frame into the cache's image file
 * for this scan, then writes the @Expose fields as JSON into the matching info file. serialize
 * produces the same JSON on demand. The member, group, bin and other card-text fields are
 * serialized, but the constructor does not set them.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.graphics.Rect;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.carevision.CareVision;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class CardScanInfo
    extends ScanInfo
{

    /**
     * Says which face of the card this scan shows.
     */
    public enum Side
    {
        FRONT,
        BACK
    }

    @Expose
    @SerializedName("side")
    public Side mSide;

    @Expose
    @SerializedName("member")
    public String mMember;

    @Expose
    @SerializedName("group")
    public String mGroup;

    @Expose
    @SerializedName("bin")
    public String mBin;

    @Expose
    @SerializedName("identification")
    public String mIdentification;

    @Expose
    @SerializedName("rxgroup")
    public String mRxGroup;

    @Expose
    @SerializedName("pbm")
    public String mPbm;

    @Expose
    @SerializedName("copays")
    public String mCopays;

    /**
     * This is the raw preview buffer size; the two fields after it are the camera frame's width
     * and height.
     */
    @Expose
    @SerializedName("size")
    public int mSize;

    @Expose
    @SerializedName("original_width")
    public int mOriginalWidth;

    @Expose
    @SerializedName("original_height")
    public int mOriginalHeight;

    public CardScanInfo(final BaseScanCameraHost cameraHost, final Side side, final CardScanResult currentFrame)
        throws Exception
    {
        // The base class receives the session id and the insurance scan type. The inherited
        // mSessionId and mScanId name both cache files below.
        super(cameraHost.mScanSessionManager.mSession.mId, ScanType.INSURANCE_SCAN);
        FileOutputStream fos = null;
        try
        {
            final ScanCache cache = ScanCache.get(cameraHost.mScanSessionManager.mContext);
            // This is the camera-space framing rect; for CardScanCameraHost, it is the screen
            // frame scaled into camera coordinates.
            final Rect imageRect = cameraHost.mCameraUiParameters.mPreviewFrameUiRect;
            final Rect cameraRect = cameraHost.mCameraRect;

            mSide = side;
            mSize = cameraHost.mPreviewBufferSize;
            mOriginalWidth = cameraRect.width();
            mOriginalHeight = cameraRect.height();

            final long debugTime = System.currentTimeMillis();

            diffTime(debugTime);
            // crop the frame with a 50px margin around the preview rect
            final int result = CareVision.nativeCompressToJpeg(cameraHost.mPreviewFormat,
                                                               currentFrame.mCurrentFrame,
                                                               cameraHost.mPreviewBufferSize,
                                                               mOriginalWidth,
                                                               mOriginalHeight,
                                                               imageRect.left - 50,
                                                               imageRect.top - 50,
                                                               imageRect.width() + 50,
                                                               imageRect.height() + 50,
                                                               false,
                                                               cache.getImageFile(mSessionId, mScanId)
                                                                    .toString());

            // The native encoder returns a status code. Any code other than success becomes an
            // exception whose message carries the frame size and region.
            if (result != CareVision.RESULT_CS_SUCCESS)
            {
                throw new Exception("Failed to save the scan: ret=" + result + "mOriginalWidth=" + mOriginalWidth +
                                    "mOriginalHeight=" + mOriginalHeight + "roi=" + imageRect.toShortString());
            }

            // Only fields marked @Expose are written, so base-class state without that annotation
            // stays out of the info file.
            fos = new FileOutputStream(cache.getInfoFile(mSessionId, mScanId));
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            fos.write(gsonBuilder.create().toJson(this, CardScanInfo.class).getBytes());
            diffTime(debugTime);
        }
        catch (final Exception e)
        {
            // Every failure, including the encoder error above, is rethrown wrapped in one
            // exception type with the cause kept.
            throw new Exception("Failed to add the scan", e);
        }
        finally
        {
            // closeQuietly also covers the case where the stream was never opened because an
            // earlier step failed.
            IOUtils.closeQuietly(fos);
        }
    }

    @Override
    public String serialize()
    {
        // This uses the same Expose-only Gson setup as the constructor, so the text matches what
        // was written to the info file.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        return gsonBuilder.create().toJson(this, CardScanInfo.class);
    }
}
