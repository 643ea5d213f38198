/*
 * Chooses the picture source along one path: the two-argument loads build a generated-avatar Uri
 * through CareDroidPicasso.AvatarRequest and pass it with the url to loadWithFallback, which uses
 * load(url) for a non-empty url and the Uri otherwise. Every request goes through the subclass's
 * decorate before into(this), so the subclass's shape applies to real pictures and generated
 * avatars alike.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidPicasso;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * ImageView showing a person's avatar: the picture at the given address when there is one, else
 * the generated avatar (initials on the person's colour) made by CareDroidPicasso.AvatarRequest.
 */
public abstract class AvatarView extends AppCompatImageView {

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shapes each loaded picture (for example into a circle).
     */
    public abstract RequestCreator decorate(RequestCreator creator);

    /**
     * Loads the picture at url (a web address or a file path); an empty url clears the view.
     */
    public void load(String url) {
        // Fetched before the empty check because the clearing branch also needs it to cancel a
        // pending request.
        final Picasso picasso = ViewGroupUtilsApi14.with(getContext());
        if (TextUtils.isEmpty(url)) {
            // Cancelling first keeps an earlier request for this view from filling it after it is
            // cleared; null and empty both count as empty.
            picasso.cancelRequest(this);
            setImageDrawable(null);
            return;
        }
        // A parsed scheme marks an address such as an http one, which is loaded as given; a bare
        // path such as /data/a.jpg has no scheme and is loaded as a File.
        final RequestCreator creator = Uri.parse(url).getScheme() != null ? picasso.load(url) : picasso.load(new File(url));
        decorate(creator).into(this);
    }

    /**
     * Loads url, or the generated avatar of the person with this local id when url is empty.
     */
    public void load(String url, long personLocalId) {
        // The generated Uri is built even when url is not empty, since it is an argument;
        // loadWithFallback then leaves it unused.
        loadWithFallback(url, CareDroidPicasso.AvatarRequest.buildRequest(
                CareDroidPicasso.AvatarRequest.Parameters.localId(personLocalId, false)));
    }

    /**
     * Loads url, or the generated avatar of the person with this server id when url is empty.
     */
    public void load(String url, String personServerId) {
        // Fills the parameters field by field for a person known by server id, marked as not
        // local.
        final CareDroidPicasso.AvatarRequest.Parameters parameters = new CareDroidPicasso.AvatarRequest.Parameters();
        parameters.isLocalPerson = false;
        parameters.personServerId = personServerId;
        loadWithFallback(url, CareDroidPicasso.AvatarRequest.buildRequest(parameters));
    }

    public void loadWithFallback(String url, Uri generated) {
        // A non-empty url goes through load(url), so it gets the same scheme test and empty
        // handling.
        if (!TextUtils.isEmpty(url)) {
            load(url);
        } else {
            // The generated Uri goes through the same decorate, so the fallback is shaped like a
            // real picture.
            decorate(ViewGroupUtilsApi14.with(getContext()).load(generated)).into(this);
        }
    }
}
