/*
 * Crops every picture an AvatarView loads by adding a circle transform in decorate, which
 * AvatarView calls on each Picasso request before into.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evvinex.caredroid.CareDroidPicasso;
import com.squareup.picasso.RequestCreator;

/**
 * Avatar cropped into a circle.
 */
public class AvatarCircleView extends AvatarView {

    /**
     * One transform instance is shared by all these views and is created once when the class
     * loads.
     */
    public static final CareDroidPicasso.AvatarCircleTransform sCircleTransform = new CareDroidPicasso.AvatarCircleTransform();

    public AvatarCircleView(Context context) {
        super(context);
    }

    public AvatarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public RequestCreator decorate(RequestCreator creator) {
        return creator.transform(sCircleTransform);
    }
}
