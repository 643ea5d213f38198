/*
 * Carrier that a loader fills and hands back. After querying, the loader sets the raw result and
 * the count, then passes this same object to the PostLoaderProcessor and stores what it returns.
 */
package com.evvinex.caredroid.careapp.content.loader;

/**
 * What a loader delivers: the raw result of its query (a list of rows or a cursor), the number of
 * rows, and whatever its post-processor made of them on the loading thread.
 */
public class LoaderResult<T> {

    /**
     * Runs on the loader's thread after the query, so costly work on the rows stays off the UI
     * thread; its return value becomes mPostProcessResult.
     */
    public interface PostLoaderProcessor<T> {

        Object postQueryProcessor(LoaderResult<T> result);
    }

    public T mRaw;

    public long mCount;

    public Object mPostProcessResult;

    public LoaderResult() {
    }

    /**
     * The first loaded row: the first item when the raw result is a list, else the raw result
     * itself; null when nothing was loaded.
     */
    @SuppressWarnings("unchecked")
    public <M> M getFirstRaw() {
        // A list yields its first element, or null when it is empty; any other raw value, such as
        // a cursor, comes back as is. M is an unchecked cast, so a wrong M fails only where the
        // value is used.
        if (mRaw instanceof java.util.List) {
            final java.util.List<?> rows = (java.util.List<?>) mRaw;
            return rows.isEmpty() ? null : (M) rows.get(0);
        }
        return (M) mRaw;
    }

    @Override
    public String toString() {
        return "LoaderResult [mCount=" + mCount + ", mRaw=" + mRaw + ", mPostProcessResult=" + mPostProcessResult + "]";
    }
}
