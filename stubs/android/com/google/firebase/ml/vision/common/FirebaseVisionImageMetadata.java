package com.google.firebase.ml.vision.common;

/**
 * Stand-in (see README.txt): the size, rotation and format of a camera frame.
 */
public class FirebaseVisionImageMetadata {

    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    public static final int IMAGE_FORMAT_NV21 = 17;
    public static final int IMAGE_FORMAT_YV12 = 842094169;

    private final int mWidth;
    private final int mHeight;
    private final int mRotation;
    private final int mFormat;

    public FirebaseVisionImageMetadata(int width, int height, int rotation, int format, Object unused) {
        mWidth = width;
        mHeight = height;
        mRotation = rotation;
        mFormat = format;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getFormat() {
        return mFormat;
    }
}
