package com.google.firebase.ml.vision.common;

/**
 * Stand-in (see README.txt): a camera frame and its metadata.
 */
public class FirebaseVisionImage {

    private final byte[] mBytes;
    private final FirebaseVisionImageMetadata mMetadata;

    public FirebaseVisionImage(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        mBytes = bytes;
        mMetadata = metadata;
    }

    public static FirebaseVisionImage fromByteArray(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(bytes, metadata);
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public FirebaseVisionImageMetadata getMetadata() {
        return mMetadata;
    }
}
