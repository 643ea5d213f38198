/*
 * Holds the paths of one video, filled in by ResourceMediaVideoProcessor. The thumbnail fields
 * stay null when no frame was written.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;

/**
 * A recorded or chosen video: the processed file and, when made, its thumbnails.
 */
public class ResourceMediaVideo extends Resource {

    public String mFilePathOriginal;

    public String mFileThumbnail;

    public String mFileThumbnailSmall;

    @Override
    public Type getType() {
        return Type.VIDEO;
    }
}
