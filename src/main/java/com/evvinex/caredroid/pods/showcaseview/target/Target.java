package com.evvinex.caredroid.pods.showcaseview.target;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * What a ShowcaseView reveals, in window coordinates.
 */
public interface Target {

    /**
     * @return the centre of the target
     */
    Point getPoint();

    /**
     * @return the bounds of the target
     */
    Rect getBounds();
}
