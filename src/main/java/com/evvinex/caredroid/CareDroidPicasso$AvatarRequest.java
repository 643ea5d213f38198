package com.evvinex.caredroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BasePersonPostProcessor;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.walmart.caredroid.R;

import java.sql.SQLException;

/**
 * Custom Picasso Request Handler used to Pass Avatar Generator Data in a Request URI
 */
public class CareDroidPicasso$AvatarRequest extends RequestHandler {
    public static final Uri AVATAR_URI = Uri.parse("avatar://com.walmart.caredroid");

    public static Uri buildRequest(final Parameters avatarParameters) {
        final Uri.Builder builder = AVATAR_URI.buildUpon();
        builder.appendQueryParameter("avatar_parameters", GsonFactory.getCacheFactory().toJson(avatarParameters));
        return builder.build();
    }

    /** Application Context */
    public final Context mContext;

    /**
     * Shared mutable statics; concurrent makeAvatarBitmap calls would share paints and bounds.
     */
    public static final Rect sRectTmp = new Rect();
    public static final RectF sTextBounds = new RectF();
    public static final RectF sCanvasBounds = new RectF();
    public static final Paint sBackgroundPaint = new Paint();
    public static final Paint sTextPaint = new TextPaint();

    static {
        sTextPaint.setColor(Color.WHITE);
        sTextPaint.setAlpha(255);
    }

    /**
     * An avatar rendering relies on an application context for the typeface to be used as well as referencing the resources ids.
     */
    public CareDroidPicasso$AvatarRequest(Context context, CareDroidPicasso$1 ignored) {
        mContext = context;
        final Typeface locatorTypeface = ViewGroupUtilsApi14.getFont(context, 0);
        sTextPaint.setTypeface(locatorTypeface);
    }

    public static Bitmap makeAvatarBitmap(Context context, String bestName, String fullName, int color, boolean
            reverseBackground) {
        final float size = context.getResources().getDimensionPixelSize(R.dimen.avatar_generation);
        Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        sCanvasBounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        // Forces full opacity on the caller's color, since the color may lack an alpha byte.
        sBackgroundPaint.setColor(reverseBackground ? Color.WHITE : 0xFF000000 | color);
        sBackgroundPaint.setAlpha(reverseBackground ? 127 : 255);
        canvas.drawRect(0, 0, size, size, sBackgroundPaint);
        if (TextUtils.isEmpty(bestName)) {
            // Falls back to the full name; with both empty only the background is drawn.
            bestName = TextUtils.isEmpty(fullName) ? "" : fullName;
        }
        if (!TextUtils.isEmpty(bestName)) {
            final char head1 = bestName.charAt(0);
            final char head2 = bestName.length() > 1 ? bestName.charAt(1) : head1;
            final String letter;
            // Keeps both halves of a surrogate pair, such as an emoji, at half size; a single
            // letter is upper-cased at 0.8 of the size.
            if (bestName.length() > 1 && Character.isSurrogatePair(head1, head2)) {
                letter = String.valueOf(head1) + head2;
                sTextPaint.setTextSize(size * 0.5f);
            } else {
                letter = String.valueOf(head1).toUpperCase();
                sTextPaint.setTextSize(size * 0.8f);
            }
            sTextPaint.getTextBounds(letter, 0, letter.length(), sRectTmp);
            sTextBounds.set(sRectTmp);
            // Offsets by the glyph bounds' center so the letter is visually centered, not on its
            // baseline.
            canvas.drawText(letter, sCanvasBounds.centerX() - sTextBounds.centerX(), sCanvasBounds.centerY() - sTextBounds.centerY(), sTextPaint);
        }
        return bitmap;
    }

    @Override
    public boolean canHandleRequest(Request request) {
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
                person = (Person) Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", avatarParameters.personServerId)
                        .and().eq("is_deleted", false).queryForFirst();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        // Populate the person's dependencies used in the rendering
        BasePersonPostProcessor.populatePersonDependencies(person, BasePersonPostProcessor.sDefaultPersonDependencies);

        // A missing person yields a null bitmap rather than an exception.
        final Bitmap renderer = person != null
                ? makeAvatarBitmap(mContext, person.getContact().getBestName(), person.getContact().getFullName(), person.getCareGiverSettings().getColor(), avatarParameters.reverseBackground)
                : null;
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
