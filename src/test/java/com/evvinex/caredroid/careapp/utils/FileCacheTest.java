/*
 * Checks FileCache through its edit and read entries: a write lands only when its entry is
 * committed before closing, a read gives the content type, ETag and content stream, and flush
 * trims the cache by how recently files were read. Every test creates its own cache through
 * FileCacheController with a size limit in bytes.
 */
package com.evvinex.caredroid.careapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The file cache that downloads and uploads keep their files in. */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    private static FileCache cache(long maxSize) {
        // The nanoTime suffix gives each test its own cache name, so the controller creates a
        // fresh cache rather than finding one left from another test.
        FileCache.FileCacheParams params = new FileCache.FileCacheParams(RuntimeEnvironment.getApplication(), "test-" + System.nanoTime());
        params.mMaxSize = maxSize;
        return FileCacheController.getInstance().findOrCreateCache(params);
    }

    private static void put(FileCache cache, String key, String content, boolean commit) throws Exception {
        // The ETag is derived from the content, so etag-first shows which write was kept.
        try (FileCache.EditEntry entry = cache.editEntry(key, "text/plain", "etag-" + content)) {
            entry.mOutputStream.write(content.getBytes(StandardCharsets.UTF_8));
            if (commit) {
                // Closing without commit is how the first test shows an uncommitted write leaves
                // the old file in place.
                entry.commit();
            }
        }
    }

    private static String content(FileCache cache, String key) throws Exception {
        try (FileCache.ReadEntry entry = cache.get(key)) {
            InputStream in = entry.mSnapshot.ins[FileCache.VALUE_CONTENT];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            // The snapshot's content stream is read byte by byte to end of stream and decoded as
            // UTF-8.
            return out.toString("UTF-8");
        }
    }

    @Test
    public void aCommittedFileIsReadBackAndAnUncommittedOneLeavesItInPlace() throws Exception {
        FileCache cache = cache(1024);
        put(cache, "report", "first", true);
        put(cache, "report", "second", false);

        try (FileCache.ReadEntry entry = cache.get("report")) {
            assertEquals("text/plain", entry.mContentType);
            assertEquals("etag-first", entry.mETag);
        }
        assertEquals("first", content(cache, "report"));

        cache.delete("report");
        // After delete, get gives null instead of an entry.
        assertNull(cache.get("report"));
    }

    @Test
    public void flushingOverTheMaximumDropsTheLeastRecentlyReadFile() throws Exception {
        FileCache cache = cache(120);
        put(cache, "a", "aaaaaaaaaaaaaaaaaaaa", true);
        put(cache, "b", "bbbbbbbbbbbbbbbbbbbb", true);
        // The sleeps keep the times of the writes and of the read of a apart, so b is clearly the
        // least recently read when flush trims the cache.
        Thread.sleep(20);
        content(cache, "a");
        Thread.sleep(20);
        put(cache, "c", "cccccccccccccccccccc", true);

        cache.flush();

        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));
    }
}
