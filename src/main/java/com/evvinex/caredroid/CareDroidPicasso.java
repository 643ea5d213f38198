/*
 * Holds the app's Picasso extensions: a RequestHandler that draws a letter avatar for a person
 * named in an avatar URI, a circle crop, a fit-to-width scaler, a downsampling preview and a
 * do-nothing Callback. buildRequest serialises Parameters to JSON in a query parameter. load
 * parses that JSON back, finds the Person through a DAO query or a helper, and renders it with
 * makeAvatarBitmap. Each transformation recycles its input when it returns a different bitmap, as
 * Picasso's transformation contract requires, and each key string keeps its cached results apart
 * from the others.
 */
package com.evvinex.caredroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BasePersonPostProcessor;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.Transformation;
import com.walmart.caredroid.R;

import java.sql.SQLException;

/**
 * Picasso pieces of the app: the avatar request handler, the transformations and the no-op callback.
 */
public final class CareDroidPicasso {

    private CareDroidPicasso() {
    }

    /**
     * Picasso transformation cropping an image into a circle.
     */
    public static class AvatarCircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            final float srcWidth = source.getWidth();
            final float srcHeight = source.getHeight();
            // size is the shorter side. For example, a 300x200 source gives size 200 and a crop
            // starting at x 50, y 0.
            final float size = Math.min(srcHeight, srcWidth);

            // Crop source as a square
            Bitmap squared = Bitmap.createBitmap(source, (int) ((srcWidth - size) / 2), (int) ((srcHeight - size) / 2), (int) size, (int) size);
            if (squared != source) {
                // The source is recycled once the square copy exists; afterwards only its config is
                // read.
                source.recycle();
            }

            // Create our resulting bitmap
            Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
            // Erasing to transparent leaves the corners outside the drawn circle empty.
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);

            // Prepare our drawing paint tools
            BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            // The shader maps the squared bitmap onto the canvas one to one, so drawing the circle
            // copies only the pixels inside it.
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // Draw a circle in our bitmap
            float radius = size / 2;
            // The centre and the radius are both size / 2, so the circle touches all four edges of
            // the square.
            canvas.drawCircle(radius, radius, radius, paint);
            // The square is recycled after drawing because the shader has already painted it into the
            // result.
            squared.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // A constant key fits because the output depends only on the source bitmap.
            return "AvatarCircleTransform";
        }
    }

    /**
     * Custom Picasso Request Handler used to Pass Avatar Generator Data in a Request URI
     */
    public static class AvatarRequest extends RequestHandler {
        public static final Uri AVATAR_URI = Uri.parse("avatar://com.walmart.caredroid");

        public static Uri buildRequest(final Parameters avatarParameters) {
            final Uri.Builder builder = AVATAR_URI.buildUpon();
            // Gson writes the fields under their SerializedName keys, and Uri.Builder encodes the
            // JSON for the query string.
            builder.appendQueryParameter("avatar_parameters", GsonFactory.getCacheFactory().toJson(avatarParameters));
            return builder.build();
        }

        /** Application Context */
        public final Context mContext;

        /**
         * Shared mutable statics; makeAvatarBitmap is synchronized so concurrent calls do not interleave on them.
         */
        public static final Rect sRectTmp = new Rect();
        public static final RectF sTextBounds = new RectF();
        public static final RectF sCanvasBounds = new RectF();
        public static final Paint sBackgroundPaint = new Paint();
        public static final Paint sTextPaint = new TextPaint();

        static {
            // Every avatar letter is drawn white at full alpha, set once on the shared paint.
            sTextPaint.setColor(Color.WHITE);
            sTextPaint.setAlpha(255);
        }

        /**
         * An avatar rendering relies on an application context for the typeface to be used as well as referencing the resources ids.
         */
        public AvatarRequest(Context context) {
            mContext = context;
            // Each new handler replaces the typeface on the shared static paint, so the one built
            // last sets it for all of them.
            final Typeface locatorTypeface = ViewGroupUtilsApi14.getFont(context, 0);
            sTextPaint.setTypeface(locatorTypeface);
        }

        public static synchronized Bitmap makeAvatarBitmap(Context context, String bestName, String fullName, int color, boolean
                reverseBackground) {
            final float size = context.getResources().getDimensionPixelSize(R.dimen.avatar_generation);
            Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds are reset on every call because the statics keep the previous call's
            // values.
            sCanvasBounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // Forces full opacity on the caller's color, since the color may lack an alpha byte.
            sBackgroundPaint.setColor(reverseBackground ? Color.WHITE : 0xFF000000 | color);
            // With reverseBackground the fill is white at about half alpha (127 of 255); otherwise
            // it is the caller's colour, fully opaque.
            sBackgroundPaint.setAlpha(reverseBackground ? 127 : 255);
            canvas.drawRect(0, 0, size, size, sBackgroundPaint);
            if (TextUtils.isEmpty(bestName)) {
                // Falls back to the full name; with both empty only the background is drawn.
                bestName = TextUtils.isEmpty(fullName) ? "" : fullName;
            }
            if (!TextUtils.isEmpty(bestName)) {
                final char head1 = bestName.charAt(0);
                // For a one-character name head2 repeats head1, and a character never forms a
                // surrogate pair with itself.
                final char head2 = bestName.length() > 1 ? bestName.charAt(1) : head1;
                final String letter;
                // Keeps both halves of a surrogate pair, such as an emoji, at half size; a single
                // letter is upper-cased at 0.8 of the size.
                if (bestName.length() > 1 && Character.isSurrogatePair(head1, head2)) {
                    letter = String.valueOf(head1) + head2;
                    sTextPaint.setTextSize(size * 0.5f);
                } else {
                    // toUpperCase with no argument uses the default locale.
                    letter = String.valueOf(head1).toUpperCase();
                    sTextPaint.setTextSize(size * 0.8f);
                }
                sTextPaint.getTextBounds(letter, 0, letter.length(), sRectTmp);
                // getTextBounds fills the integer rect, which is copied into float bounds for the
                // centring maths below.
                sTextBounds.set(sRectTmp);
                // Offsets by the glyph bounds' center so the letter is visually centered, not on its
                // baseline.
                canvas.drawText(letter, sCanvasBounds.centerX() - sTextBounds.centerX(), sCanvasBounds.centerY() - sTextBounds.centerY(), sTextPaint);
            }
            return bitmap;
        }

        @Override
        public boolean canHandleRequest(Request request) {
            // Only the scheme is checked, so any avatar URI reaches load whatever its host.
            return TextUtils.equals(request.uri.getScheme(), "avatar");
        }

        @Override
        public Result load(Request request, int networkPolicy) {

            // Fetch the parameters for the avatar generation from the uri data
            final Parameters avatarParameters = GsonFactory.getCacheFactory().fromJson(request.uri.getQueryParameter("avatar_parameters"), Parameters.class);

            // Retrieve Person
            final Person person;
            // Local people are looked up by local id, others by server id with deleted rows excluded.
            if (avatarParameters.isLocalPerson) {
                person = ViewGroupUtilsApi14.getPerson(avatarParameters.personLocalId);
            } else {
                try {
                    // queryForFirst returns null when no non-deleted row has that server id, and
                    // that null leads to the null bitmap below.
                    person = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", avatarParameters.personServerId)
                            .and().eq("is_deleted", false).queryForFirst();
                } catch (SQLException e) {
                    // load declares no checked exceptions here, so the SQLException is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }

            // Populate the person's dependencies used in the rendering
            BasePersonPostProcessor.populatePersonDependencies(person, BasePersonPostProcessor.sDefaultPersonDependencies);

            // A missing person yields a null bitmap rather than an exception.
            final Bitmap renderer = person != null
                    ? makeAvatarBitmap(mContext, person.getContact().getBestName(), person.getContact().getFullName(), person.getCareGiverSettings().getColor(), avatarParameters.reverseBackground)
                    : null;
            // The generated bitmap, or null, is handed back tagged as loaded from disk.
            return new Result(renderer, Picasso.LoadedFrom.DISK);
        }

        /**
         * The available parameters when calling this request handler.
         */
        public static class Parameters {
            /**
             * @return params for a local person id avatar
             */
            public static Parameters localId(final long personLocalId, boolean reverseBackground) {
                // This factory leaves personServerId null and sets isLocalPerson, so load takes
                // the local-id branch.
                final Parameters parameters = new Parameters();
                parameters.isLocalPerson = true;
                parameters.personLocalId = personLocalId;
                parameters.reverseBackground = reverseBackground;
                return parameters;
            }

            @SerializedName("is_local_person")
            public boolean isLocalPerson;

            @SerializedName("person_local_id")
            public long personLocalId;

            @SerializedName("person_server_id")
            public String personServerId;

            @SerializedName("reverse_background")
            public boolean reverseBackground;
        }
    }

    public static class Fallback implements Callback {
        /**
         * Shared no-op callback for loads whose outcome is ignored.
         */
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(Exception e) {

        }
    }

    /**
     * Picasso transform scaling an image to the width of the view (or of the screen), capped by the maximum photo width
     * and by the maximum drawing cache size, while preserving its aspect ratio.
     */
    public static final class FitPhotoTransformation implements Transformation {

        /** Application Context */
        public final Context mContext;

        public final View mView;

        public final int mMaxPhotoWidth;

        public FitPhotoTransformation(Context context, View view) {
            mContext = context;
            mView = view;
            // Integer.MAX_VALUE sets no cap, so the min in getIdealWidth always keeps the view or
            // screen width.
            mMaxPhotoWidth = Integer.MAX_VALUE;
        }

        public FitPhotoTransformation(Context context, View view, int width) {
            mContext = context;
            mView = view;
            mMaxPhotoWidth = width;
        }

        /**
         * Compute the ideal width.
         *
         * @return the width
         */
        public final int getIdealWidth() {
            // Before layout the measured width is 0, so the screen width is used instead.
            final int width = mView.getMeasuredWidth() != 0 ? mView.getMeasuredWidth() : mContext.getResources().getDisplayMetrics().widthPixels; // Ensure we don't
            // exceed the maximum photo width
            return Math.min(width, mMaxPhotoWidth);
        }

        @Override
        public String key() {
            final StringBuilder builder = new StringBuilder("FitPhotoTransformation:");
            // The key includes the width so cached results differ per target size.
            builder.append(getIdealWidth());
            return builder.toString();
        }

        @Override
        public Bitmap transform(Bitmap source) {
            final int sourceWidth = source.getWidth();
            final int sourceHeight = source.getHeight();
            final ViewConfiguration config = ViewConfiguration.get(mContext);
            // The limit is in bytes and is scaled by ViewConfiguration to the device's display.
            final int maxMemory = config.getScaledMaximumDrawingCacheSize();
            int width = getIdealWidth(); // Compute ideal bitmap resolution
            // For example, a 2000x3000 source at a width of 1080 gives a height of 1620.
            int height = (int)(width * ((float) sourceHeight) / sourceWidth); // Compute ideal height preserving aspect ratio
            // Assumes 4 bytes per pixel; e.g. 1000x1500 is 6,000,000 bytes.
            if (width * height * 4 > maxMemory) {
                // Shrink the width so that the scaled bitmap fits in the drawing cache
                width = (int) Math.floor(Math.sqrt(maxMemory * ((float) sourceWidth) / sourceHeight / 4.0f));
                // This solves width * height * 4 = maxMemory for the width. For example, a
                // 4,000,000 limit and a 2:3 source give floor(sqrt(4,000,000 * 2/3 / 4)) = 816 and
                // a height of 1224.
                height = (int)(width * ((float) sourceHeight) / sourceWidth);
            }
            Bitmap destination = Bitmap.createScaledBitmap(source, width, height, true);
            // When createScaledBitmap returns the same bitmap because the size is unchanged, that
            // bitmap is the result and must stay alive.
            if (destination != source) {
                source.recycle();
            }
            return destination;
        }
    }

    public static final class PreviewTransformation implements Transformation {
        public final int mDestWidth;
        public final int mDestHeight;

        public PreviewTransformation(int width, int height) {
            mDestWidth = width;
            mDestHeight = height;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            final int srcWidth = source.getWidth();
            final int srcHeight = source.getHeight();
            // A factor of 1 means no downsampling. It is kept when the source already fits both
            // destination sides.
            int inSampleSize = 1;
            if (srcHeight > mDestHeight || srcWidth > mDestWidth) {
                if (srcWidth > srcHeight) {
                    // Samples by the shorter side; e.g. 4000x3000 to 400x300 gives 10.
                    inSampleSize = Math.round((float) srcHeight / mDestHeight);
                } else {
                    inSampleSize = Math.round((float) srcWidth / mDestWidth);
                }

                // For example, 4000x1000 to 400x300 starts at round(1000/300) = 3. The loop then
                // raises it to 5, since 4,000,000 / 25 = 160,000 is within the 240,000 cap, which
                // gives 800x200.
                final float totalPixels = srcWidth * srcHeight;
                final float totalReqPixelsCap = mDestWidth * mDestHeight * 2;

                // Raises the factor until pixels are at most twice the requested area.
                while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                    inSampleSize++;
                }
            }
            // Integer division may round the size down to 0 when the factor exceeds a dimension.
            Bitmap destination = Bitmap.createScaledBitmap(source, srcWidth / inSampleSize, srcHeight / inSampleSize, true);
            if (destination != source) {
                source.recycle();
            }
            return destination;
        }

        @Override
        public String key() {
            return "PreviewTransformation";
        }
    }
}
