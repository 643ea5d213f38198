package com.evvinex.caredroid.pods.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

/**
 * Decodes bitmaps so that a decode can be called off: a decode whose options were cancelled
 * (BitmapFactory.Options.requestCancelDecode) before it started returns null.
 */
public class BitmapManager {

    public static BitmapManager sManager = null;

    public static synchronized BitmapManager instance() {
        if (sManager == null) {
            sManager = new BitmapManager();
        }
        return sManager;
    }

    /**
     * @return the bitmap, or null when the decode was cancelled or failed (with
     * inJustDecodeBounds, always null: only the options' out fields are filled)
     */
    public Bitmap decodeFileDescriptor(FileDescriptor fd, BitmapFactory.Options options) {
        if (options.mCancel) {
            return null;
        }
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }
}
