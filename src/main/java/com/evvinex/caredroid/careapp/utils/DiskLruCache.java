/*
 * Keeps entries as plain files named by the MD5 hex of their key plus a value index, with no
 * journal, so the files on disk are the whole state. Recency is only the files' modification time,
 * which get refreshes and writing sets. An Editor fills .tmp files, and commit renames them over
 * the value files and then trims the directory with flush. Every operation locks the cache object,
 * and Editor takes the same lock, so a commit cannot interleave with a get, remove or flush.
 */
package com.evvinex.caredroid.careapp.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A cache of entries kept as files in a directory, bounded in size: once the files pass the
 * maximum size, the entries least recently used are removed. Each entry holds a fixed number of
 * values, each value in its own file; an entry is written through an {@link Editor} and read
 * through a {@link Snapshot}.
 */
public final class DiskLruCache {

    /**
     * size() and flush() count, and may delete, every file listed here, so the directory must hold
     * this cache's files only.
     */
    private final File mDirectory;
    /**
     * Number of files per entry: an entry's files end in .0 up to .(mValueCount - 1).
     */
    private final int mValueCount;
    private final long mMaxSize;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        mDirectory = directory;
        mValueCount = valueCount;
        mMaxSize = maxSize;
    }

    /**
     * Opens the cache kept in the directory, creating the directory if needed.
     */
    public static DiskLruCache open(File directory, int valueCount, long maxSize) throws IOException {
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists, which would otherwise throw.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create the cache directory " + directory);
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    /**
     * Hashing turns any key, including one with slashes or one too long for the file system, into
     * a 32-character hex name from the 16-byte digest.
     */
    private static String fileName(String key) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            final StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF turns the byte into an int from 0 to 255, so each byte prints as
                // exactly two hex digits.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Value files are named hash.index, so hash.2 holds the third value; temp files add .tmp, so a
     * partial write never looks like a value.
     */
    private File valueFile(String key, int index) {
        return new File(mDirectory, fileName(key) + "." + index);
    }

    private File tempFile(String key, int index) {
        return new File(mDirectory, fileName(key) + "." + index + ".tmp");
    }

    /**
     * @return a snapshot of the entry, or null when the cache holds no complete entry for the key.
     * Reading an entry makes it the most recently used.
     */
    public synchronized Snapshot get(String key) throws IOException {
        // Every stream is opened before the snapshot is returned, so an entry missing any value
        // file counts as absent.
        final InputStream[] ins = new InputStream[mValueCount];
        final long now = System.currentTimeMillis();
        try {
            for (int i = 0; i < mValueCount; i++) {
                final File file = valueFile(key, i);
                ins[i] = new FileInputStream(file);
                file.setLastModified(now);
            }
        } catch (FileNotFoundException e) {
            // Streams opened before the missing file are closed; the slots not reached are null,
            // and closeQuietly skips them.
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        return new Snapshot(key, ins);
    }

    /**
     * @return an editor writing the values of the entry; they replace the entry on commit.
     */
    public synchronized Editor edit(String key) {
        return new Editor(key);
    }

    /**
     * Removes the entry.
     *
     * @return true when there was one.
     */
    public synchronized boolean remove(String key) {
        boolean removed = false;
        for (int i = 0; i < mValueCount; i++) {
            final File file = valueFile(key, i);
            // exists() is checked first so a file that is not there does not count; the result is
            // true if any value file was deleted.
            removed |= file.exists() && file.delete();
        }
        return removed;
    }

    /**
     * @return the size of the files of the cache, in bytes.
     */
    public synchronized long size() {
        long size = 0;
        // listFiles returns null when the directory is gone or unreadable, which gives a size of
        // 0. Temp files of editors still writing are counted too.
        final File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Removes entries, least recently used first, until the cache fits its maximum size.
     */
    public synchronized void flush() {
        long size = size();
        if (size <= mMaxSize) {
            return;
        }
        final File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        // Oldest modification time comes first, so the entries read or written least recently are
        // removed first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (size <= mMaxSize) {
                break;
            }
            final String name = file.getName();
            // The name up to the first dot is the key hash, so any one file of an entry, such as
            // hash.2 or hash.2.tmp, leads to all of its value files hash.0 to hash.(mValueCount -
            // 1).
            final String base = name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.'));
            for (int i = 0; i < mValueCount; i++) {
                final File value = new File(mDirectory, base + "." + i);
                // The length is read before deleting, since a deleted file reports 0. Files
                // already removed along with an earlier sibling fail exists() and subtract
                // nothing.
                final long length = value.length();
                if (value.exists() && value.delete()) {
                    size -= length;
                }
            }
        }
    }

    /**
     * Removes every entry and the directory.
     */
    public synchronized void delete() {
        // The files go first because the directory can only be deleted once it is empty.
        final File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        mDirectory.delete();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing to do.
            }
        }
    }

    /**
     * The values of an entry, open for reading.
     */
    public final class Snapshot implements Closeable {
        public final String key;
        public final InputStream[] ins;

        Snapshot(String key, InputStream[] ins) {
            this.key = key;
            this.ins = ins;
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    /**
     * Writes the values of an entry; nothing replaces the entry until {@link #commit}.
     */
    public final class Editor {
        private final String mKey;
        /**
         * One slot per value; a null slot means that value has not been opened for writing in this
         * editor.
         */
        private final OutputStream[] mOuts = new OutputStream[mValueCount];
        private boolean mDone;

        Editor(String key) {
            mKey = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Opening the same index again closes the earlier stream, and the new FileOutputStream
            // truncates the temp file, starting that value over.
            closeQuietly(mOuts[index]);
            mOuts[index] = new FileOutputStream(tempFile(mKey, index));
            return mOuts[index];
        }

        public void set(int index, String value) throws IOException {
            final OutputStream out = newOutputStream(index);
            // A null value is stored as an empty file, so it reads back as an empty string, not
            // null.
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            out.close();
        }

        /**
         * Replaces the entry with the values written; every value must have been written.
         */
        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                // mDone turns a second commit, or a commit after abort, into nothing.
                if (mDone) {
                    return;
                }
                mDone = true;
                // Streams are closed before renaming so no handle is left open on the temp files.
                for (OutputStream out : mOuts) {
                    closeQuietly(out);
                }
                for (int i = 0; i < mValueCount; i++) {
                    // Every value is checked before any is renamed, so a missing one leaves the
                    // old entry untouched instead of half replaced; the temp files are deleted and
                    // the commit fails.
                    if (!tempFile(mKey, i).exists()) {
                        abortLocked();
                        throw new IOException("Entry " + mKey + " has no value " + i);
                    }
                }
                for (int i = 0; i < mValueCount; i++) {
                    final File target = valueFile(mKey, i);
                    target.delete();
                    if (!tempFile(mKey, i).renameTo(target)) {
                        throw new IOException("Cannot write " + target);
                    }
                }
            }
            // Trimming runs outside the block but takes the cache lock itself. The freshly written
            // files have recent modification times, so older entries are removed before this one.
            flush();
        }

        /**
         * Drops the values written; the entry stays as it was.
         */
        public void abort() {
            synchronized (DiskLruCache.this) {
                if (!mDone) {
                    mDone = true;
                    abortLocked();
                }
            }
        }

        private void abortLocked() {
            for (int i = 0; i < mValueCount; i++) {
                closeQuietly(mOuts[i]);
                tempFile(mKey, i).delete();
            }
        }
    }
}
