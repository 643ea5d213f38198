/*
 * Turns animator callbacks into overridable hooks that also receive the view held in mTarget. The
 * final callbacks for update, end and cancel forward to the two-argument hooks with mTarget as it
 * is at that moment, while start and repeat do nothing. onPrepareAnimation lets a subclass
 * configure the animator and view before the animation runs. HeightAnimator collapses a view to
 * height 0 and then hides it, and AlphaAnimator makes a view visible for a fade.
 */
package com.evvinex.caredroid.careapp.ui.common.cards;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.utils.MaterialInterpolator;

import java.util.HashSet;
import java.util.Set;

public class CardAnimationListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
  public View mTarget;

  public static Set<CardAnimationListener> getListeners(Animator animator) {
    // A new set is always returned, empty when the animator has no listeners of this type, so
    // callers never get null.
    Set<CardAnimationListener> listeners = new HashSet<CardAnimationListener>();
    // Animator.getListeners returns null when no listener has been added.
    if (animator.getListeners() != null) {
      for (Animator.AnimatorListener listener : animator.getListeners()) {
        if (listener instanceof CardAnimationListener) {
          CardAnimationListener animationListener = (CardAnimationListener) listener;
          listeners.add(animationListener);
        }
      }
    }

    return listeners;
  }

  public void onPrepareAnimation(ValueAnimator valueAnimator, View target) {
    // nothing by default
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator valueAnimator) {
    onAnimationUpdate(valueAnimator, mTarget);
  }

  public void onAnimationUpdate(ValueAnimator valueAnimator, View target) {
    // nothing by default
  }

  @Override
  public final void onAnimationStart(Animator animator) {
    // nothing by default
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    onAnimationEnd(animator, mTarget);
  }

  public void onAnimationEnd(Animator animator, View target) {
    // nothing by default
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
    onAnimationCancel(animator, mTarget);
  }

  public void onAnimationCancel(Animator animator, View target) {
    // nothing by default
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
    // nothing by default
  }

  /**
   * Reduce the target's height to 0, then hide it.
   */
  public static final class HeightAnimator extends CardAnimationListener {
    public int mInitialHeight;

    @Override
    public void onPrepareAnimation(ValueAnimator valueAnimator, View target) {
      // The height is saved from the layout params because it may be MATCH_PARENT or WRAP_CONTENT
      // rather than pixels, while the animation runs over the measured pixel height, for example
      // from 240 to 0.
      mInitialHeight = target.getLayoutParams().height;

      valueAnimator.setIntValues(target.getHeight(), 0);
      valueAnimator.setInterpolator(new MaterialInterpolator());
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator, View target) {
      // The value is an Integer because setIntValues was used, and requestLayout is needed because
      // changing LayoutParams alone does not lay the view out again.
      target.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
      target.requestLayout();
    }

    @Override
    public void onAnimationEnd(Animator animator, View target) {
      // Restoring the saved height while hiding with GONE means the view takes no space now but
      // gets its original sizing back when shown again.
      target.getLayoutParams().height = mInitialHeight;
      target.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator, View target) {
      // A cancelled collapse still ends hidden with its height restored.
      target.getLayoutParams().height = mInitialHeight;
      target.setVisibility(View.GONE);
    }
  }

  /**
   * Make the target visible for an alpha animation.
   */
  public static final class AlphaAnimator extends CardAnimationListener {
    @Override
    public void onPrepareAnimation(ValueAnimator valueAnimator, View target) {
      // The view is made visible before the fade, and the alpha values themselves are set
      // elsewhere.
      target.setVisibility(View.VISIBLE);
      valueAnimator.setInterpolator(new MaterialInterpolator());
    }
  }
}
