/*
 * Implementations keep the target's size from updateTarget, and each drawing and touch call passes
 * in the centre, because a shape holds no position of its own.
 */
package com.evvinex.caredroid.pods.showcaseview.shape;

import android.graphics.Path;
import android.view.MotionEvent;

import com.evvinex.caredroid.pods.showcaseview.target.Target;

/**
 * The hole a ShowcaseView cuts in its mask around the target.
 */
public interface Shape {

    /**
     * No hole: the whole screen is masked, and any touch is accepted.
     */
    Shape NONE = new Shape() {
        @Override
        public void setPath(Path path, int x, int y, int padding) {
        }

        @Override
        public boolean onTouch(MotionEvent event, int x, int y) {
            return true;
        }

        @Override
        public void updateTarget(Target target) {
        }

        @Override
        public int getHeight() {
            return 0;
        }
    };

    /**
     * Adds the outline of the hole, centred on x, y and grown by padding, to the mask's path.
     */
    void setPath(Path path, int x, int y, int padding);

    /**
     * @return whether the touch, with the hole centred on x, y, falls in the hole
     */
    boolean onTouch(MotionEvent event, int x, int y);

    /**
     * Fits the hole to the target's current size.
     */
    void updateTarget(Target target);

    /**
     * The height of the hole without padding: the diameter for a circle, the rectangle's height,
     * and 0 for NONE.
     */
    int getHeight();
}
