/*
 * Base of worker threads that end with a local file under mFolderName and that build jpg
 * thumbnails from images. Entry points set mFilePath and then call process. Subclasses override
 * process and call super first, so their reporting sees the final local path. Downloads and
 * provider copies all go through newFile and writeTo. mContext must be set before content uris are
 * read, and mMediaExtension before any file is named.
 */
package com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the threads that turn a picked media into a local file of the working folder: a
 * content uri is copied out of its provider, a web address is downloaded, and with
 * {@code mShouldCopy} a plain file is copied in. Subclasses override {@link #process()} to report
 * the result once {@code mFilePath} names the local file.
 */
public abstract class ResourceMediaProcessor extends Thread {

    /** The long side, in pixels, of the regular and of the small thumbnail. */
    public static final int THUMBNAIL_SIZE = 1024;
    /**
     * createThumbnail compares against these sizes to choose its sample size and final scale.
     */
    public static final int THUMBNAIL_SIZE_SMALL = 256;

    /**
     * Holds the input path, uri or web address first, and is replaced by the local file path as
     * processing goes on.
     */
    public String mFilePath;

    public final String mFolderName;

    public final boolean mShouldCreateThumnails;

    /**
     * Copies plain files from outside the folder into it; a file already in the folder is used
     * where it is.
     */
    public final boolean mShouldCopy;

    /** The extension of the files written, set by the subclass. */
    public String mMediaExtension;

    /** Needed to read content uris; the picker sets it when the activity is still there. */
    public Context mContext;

    public ResourceMediaProcessor(String iFilePath, String iFolderName, boolean iShouldCreateThumbnails, boolean iShouldCopy) {
        mFilePath = iFilePath;
        mFolderName = iFolderName;
        mShouldCreateThumnails = iShouldCreateThumbnails;
        mShouldCopy = iShouldCopy;
    }

    /**
     * Makes {@code mFilePath} a file of the working folder when it is not one yet: content is
     * copied out of its provider, and a plain file is copied when {@code mShouldCopy} is set.
     */
    public void process() throws Exception {
        if (mFilePath == null) {
            throw new IOException("No file to process");
        }
        // A content uri is always copied, whatever mShouldCopy says, since it has no file path the
        // later steps can use.
        if (mFilePath.startsWith("content:")) {
            mFilePath = copyContent(Uri.parse(mFilePath), mMediaExtension);
        } else if (mShouldCopy && !isInFolder(mFilePath)) {
            // The FileInputStream is closed by writeTo, which takes over the input.
            final File target = newFile(mMediaExtension);
            final InputStream input = new java.io.FileInputStream(mFilePath);
            writeTo(input, target);
            mFilePath = target.getAbsolutePath();
        }
    }

    /**
     * The file path behind a media uri, or the uri itself when its provider gives no path.
     */
    public String getAbsoluteImagePathFromUri(Uri iUri) {
        // Without a context, the uri text is returned unchanged.
        if (mContext != null) {
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(iUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    final String path = index < 0 ? null : cursor.getString(index);
                    // A path that cannot be read counts as no path, and the uri text is returned.
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
            } catch (Exception ignored) {
                // Providers without a data column are read through their stream instead.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return iUri.toString();
    }

    /**
     * Downloads the web address into the working folder, then processes the local file.
     */
    public void downloadAndProcess(String iUrl) throws Exception {
        // newFile only picks a name. The file appears when writeTo opens it, which happens after
        // getInputStream has succeeded, so a failed connection leaves no file behind.
        final File target = newFile(mMediaExtension);
        final HttpURLConnection connection = (HttpURLConnection) new URL(iUrl).openConnection();
        try {
            writeTo(connection.getInputStream(), target);
        } finally {
            connection.disconnect();
        }
        // The download already lies in the folder, so process will not copy it again even with
        // mShouldCopy set.
        mFilePath = target.getAbsolutePath();
        process();
    }

    /**
     * Media of cloud and document providers (Picasa albums, OneDrive, external storage
     * documents): copied out of the provider, then processed.
     */
    public void processPicasaMedia(String iPath, String iExtension) throws Exception {
        // The given extension names the copy, not mMediaExtension. process then sees a file in the
        // folder and leaves it where it is.
        mFilePath = copyContent(Uri.parse(iPath), iExtension);
        process();
    }

    /**
     * Media of Google Photos, the media documents provider and Drive: copied out of the
     * provider, then processed.
     */
    public void processGooglePhotosMedia(String iPath, String iExtension) throws Exception {
        // Follows the same steps as processPicasaMedia.
        mFilePath = copyContent(Uri.parse(iPath), iExtension);
        process();
    }

    /**
     * Writes the regular and the small thumbnail of an image as jpg files of the working folder;
     * index 0 holds the regular one, index 1 the small one.
     */
    public String[] createThumbnails(String iFilePath) throws IOException {
        // The regular thumbnail is written before the small one is named, so newFile sees it on
        // disk and gives the small one a different name.
        return new String[]{
                createThumbnail(iFilePath, THUMBNAIL_SIZE),
                createThumbnail(iFilePath, THUMBNAIL_SIZE_SMALL)
        };
    }

    /**
     * Deletes the folder's files of this extension older than the age, then the oldest ones
     * until the rest fit the size.
     */
    public void manageDirectoryCache(long iMaxSize, long iMaxAge, String iExtension) {
        // When the folder is missing, listFiles gives null and nothing is done.
        final File folder = new File(mFolderName);
        final File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        final List<File> kept = new ArrayList<>();
        for (File file : files) {
            // Only regular files ending in the extension are touched; thumbnails and other files
            // are left alone.
            if (!file.isFile() || !file.getName().endsWith("." + iExtension)) {
                continue;
            }
            // Age counts from the last modification, so a copied file counts from when it was
            // written.
            if (now - file.lastModified() > iMaxAge) {
                file.delete();
            } else {
                kept.add(file);
            }
        }
        // Sorted oldest first, so the size pass deletes the oldest remaining files first.
        Collections.sort(kept, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        long total = 0;
        for (File file : kept) {
            total += file.length();
        }
        // Example: 60 MB kept against a 50 MB limit, in files of 8, 5 and 47 MB from oldest to
        // newest. Deleting 8 leaves 52, deleting 5 leaves 47, and the newest file stays.
        for (File file : kept) {
            if (total <= iMaxSize) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }

    // --- Helpers --------------------------------------------------------------------------------

    public String createThumbnail(String iFilePath, int iSize) throws IOException {
        // Reads only the dimensions first, so the full image is never decoded just to measure it.
        // A file that is not an image gives no size and is refused.
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(iFilePath, bounds);
        final int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longSide <= 0) {
            throw new IOException("Not an image: " + iFilePath);
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // Doubles the power-of-two sample while the halved side still reaches iSize, so the
        // decoded side stays at or above iSize. Example: a 4000x3000 image for 1024 samples by 2
        // to 2000x1500, then scales to 1024x768. For 256 it samples by 8 to 500x375, then scales
        // to 256x192.
        while (longSide / (sample * 2) >= iSize) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(iFilePath, options);
        if (bitmap == null) {
            throw new IOException("Could not decode " + iFilePath);
        }
        final int decodedLongSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // An image no larger than iSize keeps its size and is never enlarged.
        if (decodedLongSide > iSize) {
            final float scale = (float) iSize / decodedLongSide;
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same bitmap when the size does not change, and
            // recycling it then would destroy the result.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        final File target = newFile("jpg");
        final OutputStream output = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
        } finally {
            output.close();
            // The bitmap is recycled whether or not compress succeeded.
            bitmap.recycle();
        }
        return target.getAbsolutePath();
    }

    public String copyContent(Uri iUri, String iExtension) throws IOException {
        // Content can only be read through mContext; without it the copy fails instead of falling
        // back.
        if (mContext == null) {
            throw new IOException("No context to read " + iUri);
        }
        final InputStream input = mContext.getContentResolver().openInputStream(iUri);
        if (input == null) {
            throw new IOException("Could not open " + iUri);
        }
        final File target = newFile(iExtension);
        writeTo(input, target);
        return target.getAbsolutePath();
    }

    /**
     * Names files by the current time in milliseconds, counting up past names already on disk. The
     * file itself is not created here, so write each file before asking for the next name.
     */
    public File newFile(String iExtension) {
        final File folder = new File(mFolderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file;
        long stamp = System.currentTimeMillis();
        do {
            file = new File(folder, stamp + "." + iExtension);
            stamp++;
        } while (file.exists());
        return file;
    }

    public boolean isInFolder(String iFilePath) {
        final File parent = new File(iFilePath).getAbsoluteFile().getParentFile();
        // Only the direct parent counts: a file in a subfolder of mFolderName is treated as
        // outside the folder.
        return parent != null && parent.equals(new File(mFolderName).getAbsoluteFile());
    }

    /**
     * Closes both streams: the input quietly, the output with its IOException passed on. Callers
     * hand over the input and must not close or reuse it.
     */
    public static void writeTo(InputStream iInput, File iTarget) throws IOException {
        final OutputStream output = new FileOutputStream(iTarget);
        try {
            IOUtils.copy(iInput, output);
        } finally {
            IOUtils.closeQuietly(iInput);
            output.close();
        }
    }
}
