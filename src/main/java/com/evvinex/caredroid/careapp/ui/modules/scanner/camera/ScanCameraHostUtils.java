/*
 * Static helpers that set up a legacy android.hardware.Camera for scanning. They pick and apply a
 * preview size from the supported list, pick a focus mode by fallback order, find the back camera,
 * size the scan frame from a screen side, and write device and parameter details as text. They
 * keep no state of their own and change only the Camera.Parameters and the output Rect they are
 * given.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Camera settings shared by the scan camera hosts: preview size, focus mode, the size of the scan
 * frame, and a description of the camera for bug reports.
 */
public final class ScanCameraHostUtils {

    private ScanCameraHostUtils() {
    }

    /**
     * Sets the supported preview size closest to the screen's shape, the largest one when several
     * fit, and writes it into cameraRect.
     */
    public static void computeBestPreviewSizeValue(final Camera.Parameters parameters, final Rect screenRect,
                                                   final Rect cameraRect, final boolean portrait) {
        if (parameters == null) {
            return;
        }
        final List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // The search starts from the current preview size, so when nothing qualifies, that size is
        // applied again and reported.
        Camera.Size best = parameters.getPreviewSize();
        // An empty size list skips the search, and so does a screen with a zero side, which would
        // make the ratio divide by zero.
        if (sizes != null && !sizes.isEmpty() && screenRect.width() > 0 && screenRect.height() > 0) {
            // Ratios are long side over short side, so orientation does not matter: a 1080x1920
            // screen gives 1.777 whether it is held portrait or landscape.
            final int screenLong = Math.max(screenRect.width(), screenRect.height());
            final int screenShort = Math.min(screenRect.width(), screenRect.height());
            final double screenRatio = (double) screenLong / screenShort;
            double bestDistortion = Double.MAX_VALUE;
            for (final Camera.Size size : sizes) {
                final int sizeLong = Math.max(size.width, size.height);
                final int sizeShort = Math.min(size.width, size.height);
                final double distortion = Math.abs((double) sizeLong / sizeShort - screenRatio);
                // A 0.01 tolerance treats near-equal ratios as ties. On a 1.777 screen, 1280x720
                // and 1920x1080 tie, and the larger area wins whatever order they come in.
                final boolean closer = distortion < bestDistortion - 0.01;
                final boolean asCloseButLarger = Math.abs(distortion - bestDistortion) <= 0.01
                        && best != null && size.width * size.height > best.width * best.height;
                if (closer || asCloseButLarger) {
                    best = size;
                    bestDistortion = distortion;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            // In portrait the width and height are swapped, so 1920x1080 is reported as 1080 wide
            // and 1920 tall.
            if (portrait) {
                cameraRect.set(0, 0, best.height, best.width);
            } else {
                cameraRect.set(0, 0, best.width, best.height);
            }
        }
    }

    /**
     * Picks a focus mode: with autoFocus, the continuous modes when allowed and not in safe mode,
     * else auto; without it, or when none of these is supported, macro or extended depth of field.
     */
    public static void setFocus(final Camera.Parameters parameters, final boolean autoFocus,
                                final boolean enableContinuous, final boolean safeMode) {
        final List<String> supported = parameters.getSupportedFocusModes();
        String mode = null;
        if (autoFocus) {
            // Safe mode rules out the continuous modes. Both lists end with auto, so a device that
            // supports only auto still gets it.
            if (enableContinuous && !safeMode) {
                mode = findMode(supported, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                mode = findMode(supported, Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        // Reached when autofocus is off or no auto mode is supported. Safe mode skips this
        // fallback, so the current focus mode stays.
        if (mode == null && !safeMode) {
            mode = findMode(supported, Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF);
        }
        if (mode != null && !mode.equals(parameters.getFocusMode())) {
            parameters.setFocusMode(mode);
        }
    }

    /**
     * Returns the first entry of wanted, in the caller's order of preference, that the camera
     * supports. A null supported list gives null.
     */
    private static String findMode(final List<String> supported, final String... wanted) {
        if (supported != null) {
            for (final String mode : wanted) {
                if (supported.contains(mode)) {
                    return mode;
                }
            }
        }
        return null;
    }

    /**
     * The id of the first back-facing camera, or -1 when the device has none.
     */
    public static int getCameraId() {
        // One CameraInfo is reused for every index, because getCameraInfo fills it in place.
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Five eighths of the screen side, kept between hardMin and hardMax.
     */
    public static int findDimensionInRange(final int resolution, final int hardMin, final int hardMax) {
        // Multiplying before dividing keeps integer precision. A 1080 px side gives 675, which a
        // 240 to 1200 range leaves as it is. A 320 px side gives 200, which is raised to 240.
        final int dim = 5 * resolution / 8;
        if (dim < hardMin) {
            return hardMin;
        }
        return Math.min(dim, hardMax);
    }

    /**
     * The device and the camera's parameters, as text for a bug report.
     */
    public static String collectStats(final Camera.Parameters parameters) {
        final StringBuilder result = new StringBuilder(1000);
        result.append("BOARD=").append(Build.BOARD).append('\n');
        result.append("BRAND=").append(Build.BRAND).append('\n');
        result.append("DEVICE=").append(Build.DEVICE).append('\n');
        result.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
        result.append("MODEL=").append(Build.MODEL).append('\n');
        result.append("PRODUCT=").append(Build.PRODUCT).append('\n');
        result.append("SDK_INT=").append(Build.VERSION.SDK_INT).append('\n');
        result.append("SUPPORTED_ABIS=").append(Arrays.toString(Build.SUPPORTED_ABIS)).append('\n');
        if (parameters != null) {
            // flatten gives key=value pairs joined by semicolons, and splitting puts each pair on
            // its own line.
            final String flattened = parameters.flatten();
            if (flattened != null) {
                for (final String param : flattened.split(";")) {
                    result.append(param).append('\n');
                }
            }
        }
        return result.toString();
    }

    /**
     * Orders camera sizes by area, largest first.
     */
    public static final class CameraDescendingComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(final Camera.Size a, final Camera.Size b) {
            // The arguments are swapped to make the order descending. Integer.compare avoids the
            // overflow that subtracting the areas could cause.
            return Integer.compare(b.width * b.height, a.width * a.height);
        }
    }
}
