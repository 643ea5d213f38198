package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Cursor loader over a content provider. It owns every cursor it delivers and closes each one once
 * a newer result or a reset replaces it.
 */
public class ProviderCursorLoader extends AsyncTaskLoader<LoaderResult<Cursor>> {

	public final ForceLoadContentObserver mObserver  = new ForceLoadContentObserver();

	public Uri           mUri;
	public String[]      mProjection;
	public String        mSelection;
	public String[]      mSelectionArgs;
	public String        mSortOrder;

	public LoaderResult<Cursor> mResult;

	public ProviderCursorLoader(final Context context, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		super(context);
		mUri = uri;
		mProjection = projection;
		mSelection = selection;
		mSelectionArgs = selectionArgs;
		mSortOrder = sortOrder;
	}

	@Override
	public void onStartLoading() {
		if (mResult != null) {
			// Hands back the cached cursor right away, then refreshes it only if it is stale or
			// missing.
			deliverResult(mResult);
		}
		if (takeContentChanged() || mResult == null) {
			forceLoad();
		}
	}

	@Override
	public void onStopLoading() {
		cancelLoad();
	}

	@Override
	public LoaderResult<Cursor> loadInBackground() {
		final LoaderResult<Cursor> result = new LoaderResult<Cursor>();
		// The query can return null. The result is still delivered, with its count left at the
		// default.
		final Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
		result.mRaw = cursor;
		if (cursor != null) {
			result.mCount = cursor.getCount();
			// The observer calls forceLoad when the provider's data changes, so the loader reloads
			// by itself.
			result.mRaw.registerContentObserver(mObserver);
		}
		return result;
	}

	@Override
	public void deliverResult(final LoaderResult<Cursor> result) {
		if (isReset()) {
			// An async query came in while the loader is reset.  We
			// don't need the result.
			if (result != null && result.mRaw != null) {
				result.mRaw.close();
			}
			return;
		}
		LoaderResult<Cursor> oldResult = mResult;
		mResult = result;

		if (isStarted()) {
			super.deliverResult(result);
		}

		// At this point we can release the resources associated with
		// the old result if needed; now that the new result is delivered we
		// know that it is no longer in use.
		if (oldResult != null && oldResult.mRaw != null && (result == null || oldResult.mRaw != result.mRaw)) {
			if (!oldResult.mRaw.isClosed()) {
				oldResult.mRaw.close();
			}
		}
	}

	@Override
	public void dump(final String prefix, final FileDescriptor fd, final PrintWriter writer, final String[] args) {
		super.dump(prefix, fd, writer, args);
		writer.print(prefix);
		writer.print("mUri=");
		writer.println(mUri);
		writer.print(prefix);
		writer.print("mProjection=");
		writer.println(Arrays.toString(mProjection));
		writer.print(prefix);
		writer.print("mSelection=");
		writer.println(mSelection);
		writer.print(prefix);
		writer.print("mSelectionArgs=");
		writer.println(Arrays.toString(mSelectionArgs));
		writer.print(prefix);
		writer.print("mSortOrder=");
		writer.println(mSortOrder);
		writer.print(prefix);
		writer.print("mResult=");
		writer.println(mResult);
	}

	/**
	 * Called if the task was canceled before it was completed.  Gives us a chance to clean up the data.
	 */
	@Override
	public void onCanceled(final LoaderResult<Cursor> result) {
		// A cancelled load's cursor is never delivered, so it must be closed here or it leaks.
		if (result != null && result.mRaw != null) {
			if (!result.mRaw.isClosed()) {
				result.mRaw.close();
			}
		}
	}

	/**
	 * Called when the loader is being reset. This will stop any loading and reset it.
	 */
	@Override
	public void onReset() {
		// Closes the cached cursor after cancelling, so the consumer no longer holds a live
		// reference once the loader is reset.
		super.onReset();
		// Ensure the loader is stopped
		cancelLoad();
		// Clean up the resources
		if (mResult != null && mResult.mRaw != null
				&& !mResult.mRaw.isClosed()) {
			mResult.mRaw.close();
		}
		mResult = null;
	}
}
