/*
 * Stores downloaded files with their content type and etag in a DiskLruCache that is opened lazily
 * under the app's cache directory. Each entry has three values: content type, etag, then the
 * content bytes. Reads go through get, which returns a ReadEntry holding the open snapshot. Writes
 * go through editEntry, which writes the two metadata strings at once and hands out the content
 * stream for the caller to commit or close. Failures in get, delete, flush and clearCache are
 * logged and swallowed, while editEntry passes IOException on.
 */
package com.evvinex.caredroid.careapp.utils;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.ContextHolder;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A named cache of downloaded files on disk, kept in the app's cache directory. Each entry holds
 * the file's content type, its etag and its content.
 */
public final class FileCache {
    private static final String TAG = "FileCache";

    /**
     * These indexes fix the file suffixes .0, .1 and .2 on disk, so changing them makes existing
     * entries read the wrong values.
     */
    static final int VALUE_CONTENT_TYPE = 0;
    static final int VALUE_ETAG = 1;
    static final int VALUE_CONTENT = 2;
    private static final int VALUE_COUNT = 3;

    /** The cache of the uploads' files. */
    public static final FileCacheParams sFileCacheParams = new FileCacheParams(null, "uploads");

    /**
     * What names a cache and where it is kept.
     */
    public static final class FileCacheParams {
        /** Application context; null means the running application. */
        public final Context mContext;
        public final String mName;
        /**
         * The default limit is 50 MiB (52428800 bytes). It is read when the DiskLruCache is
         * opened, so a later change only applies after clearCache makes it reopen.
         */
        public long mMaxSize = 50L * 1024 * 1024;

        public FileCacheParams(Context context, String name) {
            // Only the application context is kept, so a cache held in a static field does not
            // keep an activity alive.
            mContext = context == null ? null : context.getApplicationContext();
            mName = name;
        }

        File getDirectory() {
            final Context context = mContext != null ? mContext : ContextHolder.application;
            // Each name gets its own subdirectory: the name uploads gives filecache-uploads under
            // the app's cache directory.
            return new File(context.getCacheDir(), "filecache-" + mName);
        }
    }

    public final String mName;
    private final FileCacheParams mParams;
    /**
     * Opened on first use by cache(), and set back to null by clearCache so the next call opens a
     * new one.
     */
    private DiskLruCache mCache;

    /**
     * Built by FileCacheController, which keeps one per name.
     */
    FileCache(FileCacheParams params) {
        mName = params.mName;
        mParams = params;
    }

    /**
     * Synchronized so that two threads using the cache for the first time share one DiskLruCache.
     */
    private synchronized DiskLruCache cache() throws IOException {
        if (mCache == null) {
            mCache = DiskLruCache.open(mParams.getDirectory(), VALUE_COUNT, mParams.mMaxSize);
        }
        return mCache;
    }

    /**
     * @return the cached file for the key, to be closed once read, or null when none is cached.
     */
    public ReadEntry get(String key) {
        try {
            final DiskLruCache.Snapshot snapshot = cache().get(key);
            // ReadEntry reads the two metadata streams to their end right away; the content stream
            // stays unread for the caller.
            return snapshot == null ? null : new ReadEntry(snapshot);
        } catch (IOException e) {
            Log.w(TAG, "Failed to read " + key, e);
            return null;
        }
    }

    /**
     * Starts writing the file for the key: its content goes to the entry's output stream, and
     * replaces what the cache held once committed.
     */
    public EditEntry editEntry(String key, String contentType, String etag) throws IOException {
        final DiskLruCache.Editor editor = cache().edit(key);
        if (editor == null) {
            throw new IOException("Entry " + key + " is already being written");
        }
        // Both metadata values are written and closed in the editor now, so only the content
        // stream stays open for the caller.
        editor.set(VALUE_CONTENT_TYPE, contentType);
        editor.set(VALUE_ETAG, etag);
        return new EditEntry(editor, editor.newOutputStream(VALUE_CONTENT));
    }

    /**
     * A missing entry is not an error: remove returns false, and the result is ignored.
     */
    public void delete(String key) {
        try {
            cache().remove(key);
        } catch (IOException e) {
            Log.w(TAG, "Failed to delete " + key, e);
        }
    }

    /**
     * Trims the cache to its maximum size.
     */
    public void flush() {
        try {
            cache().flush();
        } catch (IOException e) {
            Log.w(TAG, "Failed to flush " + mName, e);
        }
    }

    /**
     * Deletes every file of the cache.
     */
    public synchronized void clearCache() {
        // Synchronized on the same object as cache(), so opening and clearing cannot interleave.
        try {
            cache().delete();
        } catch (IOException e) {
            Log.w(TAG, "Failed to clear " + mName, e);
        }
        // Reset even when deletion failed, so the next use reopens the cache and recreates its
        // directory.
        mCache = null;
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8, the same charset Editor.set writes
     * with; an empty file gives an empty string.
     */
    private static String readString(InputStream in) throws IOException {
        final StringBuilder builder = new StringBuilder();
        final byte[] buffer = new byte[256];
        int read;
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        builder.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return builder.toString();
    }

    /**
     * A cached file open for reading: its content is the snapshot's stream {@link #VALUE_CONTENT}.
     */
    public static final class ReadEntry implements Closeable {
        public final DiskLruCache.Snapshot mSnapshot;
        public final String mContentType;
        public final String mETag;

        ReadEntry(DiskLruCache.Snapshot snapshot) throws IOException {
            mSnapshot = snapshot;
            mContentType = readString(snapshot.ins[VALUE_CONTENT_TYPE]);
            mETag = readString(snapshot.ins[VALUE_ETAG]);
        }

        @Override
        public void close() throws IOException {
            // Closing the snapshot closes all three streams, including the content stream the
            // caller may be reading.
            mSnapshot.close();
        }
    }

    /**
     * A cached file being written.
     */
    public static final class EditEntry implements Closeable {
        private final DiskLruCache.Editor mEditor;
        public final OutputStream mOutputStream;
        /**
         * Set only after commit succeeds. If commit throws, close still calls abort, which does
         * nothing once the editor has begun committing.
         */
        private boolean mCommitted;

        EditEntry(DiskLruCache.Editor editor, OutputStream outputStream) {
            mEditor = editor;
            mOutputStream = outputStream;
        }

        /**
         * Makes the file written the cached one.
         */
        public void commit() throws IOException {
            // The content stream is closed first so that every byte is in the temp file before the
            // rename.
            mOutputStream.close();
            mEditor.commit();
            mCommitted = true;
        }

        /**
         * Drops the file written unless it was committed.
         */
        @Override
        public void close() throws IOException {
            // Meant for try-with-resources: commit inside the block, and an early exit drops the
            // partly written file.
            if (!mCommitted) {
                mOutputStream.close();
                mEditor.abort();
            }
        }
    }
}
