/*
 * Holds the paths of one picked image, filled in by the image processing and handed back by the
 * picker. getType returns IMAGE, which tells callers this subclass is the one to cast to.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;

/**
 * A picked image: the processed file, its two thumbnails, and the cropped copy when the picker
 * crops. Without thumbnails all three paths name the same file.
 */
public class ResourceMediaImage extends Resource {

    public String mFilePathOriginal;

    public String mFileThumbnail;

    public String mFileThumbnailSmall;

    /** The cropped file, set only when the picker was asked to crop. */
    public String mFileCropped;

    public String getFileCropped() {
        return mFileCropped;
    }

    @Override
    public Type getType() {
        return Type.IMAGE;
    }
}
