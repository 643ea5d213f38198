/*
 * Turns an HTML string into a Spanned for a TextView, with horizontal rules, bulleted and numbered
 * lists, and images loaded through Picasso. fromHtml passes the markup to Html.fromHtml with a
 * PicassoImageGetter for img tags and a fresh HtmlExt as tag handler. If that throws, it falls
 * back to an error line plus plain text. handleTag keeps a stack of open lists and a stack of ol
 * counters. It drops a zero-width Ul or Ol mark where each li starts, and on the closing li it
 * swaps that mark for margin and bullet spans over the item's text. Image loads finish later and
 * report through HtmlImageCallback.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.ui.view.RuleSpan;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;


import org.xml.sax.XMLReader;

public class HtmlExt implements Html.TagHandler {

	public static final String TAG = HtmlExt.class.getSimpleName();

	/**
	 * Names of the open lists, innermost on top, as written in the markup and compared ignoring
	 * case; its size is the nesting depth every margin below is computed from.
	 */
	public final Stack<String> mLists = new Stack<>();
	/**
	 * Holds one next-number counter per open ol only; ul pushes nothing here.
	 */
	public final Stack<Integer> mOlNextIndex = new Stack<>();
	public final int mIndent;
	public final int mListItemIndent;
	public final BulletSpan mBullet;
	public final Context mContext;

	public static Spanned fromHtml(@NonNull Context context, @Nullable TextView view, @NonNull String code, Drawable htmlImagesPlaceHolder) {
		// Images are not fetched on this path, so each img shows only the placeholder, and no
		// callback is registered.
		return fromHtml(context, view, code, false, htmlImagesPlaceHolder, Integer.MAX_VALUE, null);
	}

	public static Spanned fromHtml(@NonNull Context context, @Nullable TextView textView, @NonNull String code, boolean fetchHtmlImage, Drawable placeHolder, int maxWidth, @Nullable HtmlImageCallback htmlImageCallback) {
		Spanned text;
		try {
			// A new HtmlExt per call, so the list stacks start empty for every document.
			text = Html.fromHtml(code, new PicassoImageGetter(textView, fetchHtmlImage, placeHolder, maxWidth, htmlImageCallback), new HtmlExt(context));
		}
		catch (Exception e) {
			CareDroidBugReport.report("Problem while parsing the html (" + code + ")", e);

			// Display the message, but warn user that the display will be degraded
			final StringBuilder builder = new StringBuilder(context.getString(R.string.inbox_conversations_message_display_error));
			// Fallback text is the error string, a blank line, then the markup rendered without
			// image getter or tag handler; if that also throws, the raw markup itself.
			builder.append("\n\n");
			try {
				// Render only the text
				builder.append(Html.fromHtml(code).toString());
			}
			catch (Exception e2) {
				// No luck, display the html ...
				builder.append(code);
			}

			// Plain text only, so the fallback carries no spans.
			text = new SpannableString(builder.toString());
		}
		return text;
	}

	public static class PicassoImageGetter implements Target, Html.ImageGetter {

		/**
		 * Held weakly so a pending load keeps neither the view nor the callback alive; once the
		 * view is gone no further load is started.
		 */
		public final WeakReference<TextView> mViewWeakRef;
		public final WeakReference<HtmlImageCallback> mHtmlImageCallback;
		public final boolean mFetchHtmlImages;
		public final LevelListDrawable mListDrawable;
		public final Drawable mHtmlImagesPlaceHolder;
		/**
		 * Getters with a pending load, held strongly until Picasso reports the result.
		 */
		private static final Set<PicassoImageGetter> sPendingGetters = Collections.synchronizedSet(new HashSet<PicassoImageGetter>());

		public PicassoImageGetter(@Nullable TextView textView, boolean fetchHtmlImage, @NonNull Drawable placeHolder, int maxWidth, @Nullable HtmlImageCallback htmlImageCallback) {
			mViewWeakRef = new WeakReference<>(textView);
			mHtmlImageCallback = new WeakReference<>(htmlImageCallback);
			mFetchHtmlImages = fetchHtmlImage;
			mHtmlImagesPlaceHolder = placeHolder;
			// Level 0 shows the placeholder at its intrinsic size; this same drawable is returned
			// at once and later switched to level 1 when a bitmap arrives.
			mListDrawable = new LevelListDrawable();
			mListDrawable.addLevel(0, 0, mHtmlImagesPlaceHolder);
			mListDrawable.setBounds(0, 0, mHtmlImagesPlaceHolder.getIntrinsicWidth(), mHtmlImagesPlaceHolder.getIntrinsicHeight());
		}

		@Override
		public Drawable getDrawable(String source) {
			if (mFetchHtmlImages) {
				// With fetching off or the view gone, only the placeholder is ever shown.
				View view = mViewWeakRef.get();
				if (view != null) {
					RequestCreator creator = ViewGroupUtilsApi14.getRequestCreator(source);
					creator.transform(new CareDroidPicasso.FitPhotoTransformation(view.getContext(), view));
					// Picasso holds Target objects weakly, so this getter is kept in the pending
					// set until the load completes.
					sPendingGetters.add(this);
					// Picasso may deliver from memory before into() returns, which is why the add
					// above comes first: the remove in the callback must follow it.
					creator.into(this);
				}
			}

			return mListDrawable;
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable placeHolderDrawable) {
			// A failed load leaves the drawable at the placeholder level; only the strong hold is
			// released.
			sPendingGetters.remove(this);
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			sPendingGetters.remove(this);
			// The bitmap becomes level 1, the bounds grow to its size, then the level switch shows
			// it. The TextView is not relaid out here; the callback is the only signal to the
			// host.
			mListDrawable.addLevel(1, 1, new BitmapDrawable(bitmap));
			mListDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			mListDrawable.setLevel(1);
			HtmlImageCallback callback = mHtmlImageCallback.get();
			if (callback != null) {
				callback.onHtmlImageLoaded();
			}
		}
	}

	public interface HtmlImageCallback {
		void onHtmlImageLoaded();
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

		if (tag.equalsIgnoreCase("hr")) {
			if (opening) {
				int start = output.length();
				// The space gives the RuleSpan a character to cover, and the newline ends the
				// rule's line.
				output.append(" ");
				output.append("\n");
				int len = output.length();
				output.setSpan(new RuleSpan(), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		else if (tag.equalsIgnoreCase("ul")) {
			if (opening) {
				mLists.push(tag);
			}
			else {
				mLists.pop();
			}
		}
		else if (tag.equalsIgnoreCase("ol")) {
			if (opening) {
				mLists.push(tag);
				// Each ol gets its own counter starting at 1, so a nested ol numbers from 1 and
				// the outer one resumes where it left off.
				mOlNextIndex.push(1);
			}
			else {
				mLists.pop();
				mOlNextIndex.pop();
			}
		}
		else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				// Starts the item on its own line unless the output is empty or already ends in a
				// newline.
				if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
					output.append("\n");
				}
				// An li with no open list makes peek throw EmptyStackException, which reaches the
				// catch in fromHtml.
				String parentList = mLists.peek();
				if (parentList.equalsIgnoreCase("ol")) {
					start(output, new Ol());
					// Example: in an ol with two items, the first li writes "1. " and leaves 2 on
					// top; the second writes "2. ".
					output.append(mOlNextIndex.peek().toString()).append(". ");
					mOlNextIndex.push(mOlNextIndex.pop() + 1);
				}
				else if (parentList.equalsIgnoreCase("ul")) {
					start(output, new Ul());
				}
			}
			else {
				if (mLists.peek().equalsIgnoreCase("ul")) {
					if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
						output.append("\n");
					}
					// Nested BulletSpans increases distance between BULLET_AND_TEXT_SPAN_MARGIN and text, so we must prevent it.
					int bulletMargin = mIndent;
					// Example with mIndent 8, mListItemIndent 16 and B the leading margin of
					// mBullet: depth 1 gives gap 8, margin 0; depth 2 gives gap 8 − B, margin 16;
					// depth 3 gives gap 8 − B − 16, margin 32.
					if (mLists.size() > 1) {
						bulletMargin = mIndent - mBullet.getLeadingMargin(true);
						if (mLists.size() > 2) {
							// This get's more complicated when we add a LeadingMarginSpan into the same line:
							// we have also counter it's effect to BulletSpan
							bulletMargin -= (mLists.size() - 2) * mListItemIndent;
						}
					}
					BulletSpan newBullet = new BulletSpan(bulletMargin);
					// Both spans cover from the Ul mark to the current end, including the trailing
					// newline.
					end(output, Ul.class, new LeadingMarginSpan.Standard(mListItemIndent * (mLists.size() - 1)), newBullet);
				}
				else if (mLists.peek().equalsIgnoreCase("ol")) {
					if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
						output.append("\n");
					}

					// Example with mListItemIndent 16: depth 1 gives 0, depth 2 gives 16, depth 3
					// gives 32 − 16 = 16; from depth 2 on it stays one mListItemIndent.
					int numberMargin = mListItemIndent * (mLists.size() - 1);
					if (mLists.size() > 2) {
						// Same as in unordered lists: counter the effect of nested Spans
						numberMargin -= (mLists.size() - 2) * mListItemIndent;
					}
					end(output, Ol.class, new LeadingMarginSpan.Standard(numberMargin));
				}
			}
		}
	}


	public HtmlExt(@NonNull Context context) {
		mContext = context;
		// mListItemIndent is twice whatever getPx returns for 8; mBullet is only read for its
		// leading margin.
		mIndent = ViewGroupUtilsApi14.getPx(8);
		mListItemIndent = mIndent * 2;
		mBullet = new BulletSpan(mIndent);
	}

	private static void start(Editable text, Object mark) {
		int len = text.length();
		text.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);
	}

	/**
	 * An empty item, whose mark starts at the current end, gets no spans, though its mark is still
	 * removed; every replacement span covers the same range.
	 */
	public static void end(Editable text, Class<?> kind, Object... replaces) {
		int len = text.length();
		Object obj = getLast(text, kind);
		int where = text.getSpanStart(obj);
		text.removeSpan(obj);
		if (where != len) {
			for (Object replace : replaces) {
				text.setSpan(replace, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private static Object getLast(Editable text, Class<?> kind) {
		// Takes the last element getSpans returns as the mark to close; nested items leave several
		// marks of the same kind in the text at once.
		Object[] objs = text.getSpans(0, text.length(), kind);
		if (objs.length == 0) {
			return null;
		}
		else {
			return objs[objs.length - 1];
		}
	}

	/**
	 * Marker span kinds carrying no data; they only record where an item began.
	 */
	public static class Ul {
		public Ul() {
		}
	}

	public static class Ol {
		public Ol() {
		}
	}
}
