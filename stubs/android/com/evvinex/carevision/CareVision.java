/*
 * Imitates the camera and vision engine in plain Java, working on a preview frame's byte array and
 * a region that clip trims to the frame and moves to even coordinates, refusing regions under 3
 * pixels a side. nativeTakePicture grades the region first and writes the JPEG only when grading
 * succeeded, keeping the grades either way. Grading accepts NV21 and YV12, while cropping converts
 * only NV21 and YUY2, so a YV12 frame is graded but its JPEG is refused.
 */
package com.evvinex.carevision;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in (see README.txt) for the native camera/vision engine: crops preview frames to JPEG files,
 * grades their sharpness and luminance from the luma plane, and writes an EXIF comment.
 */
public final class CareVision {

    public static final int RESULT_CS_SUCCESS = 0;
    public static final int RESULT_CS_INVALID_ARGUMENT = -1;
    public static final int RESULT_CS_IO_ERROR = -2;

    private static final int JPEG_QUALITY = 90;

    private CareVision() {
    }

    public static class ImageQuality {

        /** Frames graded below this sharpness are out of focus. */
        private static final int SHARPNESS_GRADE_THRESHOLD = 3;
        /** Frames graded below this luminance are too dark. */
        private static final int LUMINANCE_GRADE_THRESHOLD = 25;

        public int mResult = RESULT_CS_SUCCESS;
        public int mSharpnessGrade;
        public int mLuminanceGrade;

        public int getSharpnessGrade() {
            return mSharpnessGrade;
        }

        public int getLuminanceGrade() {
            return mLuminanceGrade;
        }

        public static int getSharpnessGradeThreshold() {
            return SHARPNESS_GRADE_THRESHOLD;
        }

        public static int getLuminanceGradeThreshold() {
            return LUMINANCE_GRADE_THRESHOLD;
        }

        public static boolean isOutOfFocus(final int sharpnessGrade, final int threshold) {
            return sharpnessGrade < threshold;
        }

        public static boolean isTooDark(final int luminanceGrade, final int threshold) {
            return luminanceGrade < threshold;
        }
    }

    /**
     * Grades the sharpness and luminance of the region of interest of a preview frame.
     */
    public static ImageQuality nativeFocusAnalyzisWithByteArray(final int format, final byte[] data, final int bufferSize,
                                                                final int width, final int height,
                                                                final int roiX, final int roiY, final int roiWidth, final int roiHeight) {
        final ImageQuality quality = new ImageQuality();
        final Rect roi = clip(width, height, roiX, roiY, roiWidth, roiHeight);
        if (data == null || roi == null || !isLumaFirst(format) || data.length < Math.min(bufferSize, width * height)) {
            quality.mResult = RESULT_CS_INVALID_ARGUMENT;
            return quality;
        }
        grade(data, width, roi, quality);
        return quality;
    }

    /**
     * Crops the frame to the region (clipped to the frame), optionally turns it a quarter clockwise,
     * and writes it as a JPEG to the path.
     */
    public static int nativeCompressToJpeg(final int format, final byte[] data, final int bufferSize,
                                           final int width, final int height,
                                           final int roiX, final int roiY, final int roiWidth, final int roiHeight,
                                           final boolean rotate, final String path) {
        final Rect roi = clip(width, height, roiX, roiY, roiWidth, roiHeight);
        if (data == null || roi == null || path == null || (format != ImageFormat.NV21 && format != ImageFormat.YUY2)) {
            return RESULT_CS_INVALID_ARGUMENT;
        }
        try {
            Bitmap picture = Bitmap.createBitmap(toArgb(format, data, width, height, roi), roi.width(), roi.height(), Bitmap.Config.ARGB_8888);
            if (rotate) {
                final Matrix matrix = new Matrix();
                matrix.postRotate(90);
                picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            }
            final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            if (!picture.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg)) {
                return RESULT_CS_IO_ERROR;
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(jpeg.toByteArray());
            }
            return RESULT_CS_SUCCESS;
        } catch (IOException | RuntimeException e) {
            return RESULT_CS_IO_ERROR;
        }
    }

    /**
     * The colours of the region of a frame (NV21: a luma plane then interleaved V/U at half
     * resolution; YUY2: Y0 U Y1 V for each pair of pixels), converted with the BT.601 formulas.
     */
    private static int[] toArgb(final int format, final byte[] data, final int width, final int height, final Rect roi) {
        final int[] argb = new int[roi.width() * roi.height()];
        int i = 0;
        for (int y = roi.top; y < roi.bottom; y++) {
            for (int x = roi.left; x < roi.right; x++) {
                final int luma, u, v;
                if (format == ImageFormat.NV21) {
                    final int chroma = width * height + (y / 2) * width + (x & ~1);
                    luma = data[y * width + x] & 0xff;
                    v = (data[chroma] & 0xff) - 128;
                    u = (data[chroma + 1] & 0xff) - 128;
                } else {
                    final int pair = (y * width + (x & ~1)) * 2;
                    luma = data[pair + ((x & 1) == 0 ? 0 : 2)] & 0xff;
                    u = (data[pair + 1] & 0xff) - 128;
                    v = (data[pair + 3] & 0xff) - 128;
                }
                final int r = clamp(luma + (int) (1.402f * v));
                final int g = clamp(luma - (int) (0.344f * u + 0.714f * v));
                final int b = clamp(luma + (int) (1.772f * u));
                argb[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(final int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }

    /**
     * Writes the cropped frame as a JPEG (see {@link #nativeCompressToJpeg}) and grades the region.
     */
    public static ImageQuality nativeTakePicture(final int format, final byte[] data, final int bufferSize,
                                                 final int width, final int height,
                                                 final int roiX, final int roiY, final int roiWidth, final int roiHeight,
                                                 final boolean rotate, final String path) {
        final ImageQuality quality = nativeFocusAnalyzisWithByteArray(format, data, bufferSize, width, height,
                roiX, roiY, roiWidth, roiHeight);
        if (quality.mResult == RESULT_CS_SUCCESS) {
            quality.mResult = nativeCompressToJpeg(format, data, bufferSize, width, height,
                    roiX, roiY, roiWidth, roiHeight, rotate, path);
        }
        return quality;
    }

    /**
     * Writes the comment, the orientation and the size into the EXIF of the JPEG at the path.
     */
    public static int nativeExifAddComment(final String path, final int orientation, final int width, final int height,
                                           final String comment) {
        try {
            final ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, comment);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
            exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
            exif.saveAttributes();
            return RESULT_CS_SUCCESS;
        } catch (IOException | RuntimeException e) {
            return RESULT_CS_IO_ERROR;
        }
    }

    private static boolean isLumaFirst(final int format) {
        // NV21 and YV12 start with a full luma plane.
        return format == ImageFormat.NV21 || format == ImageFormat.YV12;
    }

    private static Rect clip(final int width, final int height, final int x, final int y, final int w, final int h) {
        final Rect roi = new Rect(x, y, x + w, y + h);
        if (width <= 0 || height <= 0 || !roi.intersect(0, 0, width, height) || roi.width() < 3 || roi.height() < 3) {
            return null;
        }
        // YUV crops must start on even coordinates.
        roi.left &= ~1;
        roi.top &= ~1;
        return roi;
    }

    private static void grade(final byte[] luma, final int stride, final Rect roi, final ImageQuality quality) {
        long lumaSum = 0;
        long laplacianSum = 0;
        long count = 0;
        for (int y = roi.top + 1; y < roi.bottom - 1; y++) {
            for (int x = roi.left + 1; x < roi.right - 1; x++) {
                final int i = y * stride + x;
                final int centre = luma[i] & 0xff;
                final int laplacian = 4 * centre - (luma[i - 1] & 0xff) - (luma[i + 1] & 0xff)
                        - (luma[i - stride] & 0xff) - (luma[i + stride] & 0xff);
                lumaSum += centre;
                laplacianSum += Math.abs(laplacian);
                count++;
            }
        }
        // Mean luma 0..255 and mean |Laplacian| (0..1020, edges seldom above 255) mapped to 0..100.
        quality.mLuminanceGrade = (int) (lumaSum * 100 / (255 * count));
        quality.mSharpnessGrade = (int) Math.min(100, laplacianSum * 100 / (255 * count));
    }
}
