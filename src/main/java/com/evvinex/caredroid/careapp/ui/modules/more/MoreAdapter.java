/*
 * Holds what the cards of the more screen share: an inflater made from the given context and a
 * weak reference to the listener. Each card's OnMoreClickListenerWrapper is meant to receive this
 * same reference, so once the listener is collected, taps on every card do nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Makes the cards of the more screen: the inflater of their views, and the listener their clicks
 * go to, held weakly so the cards do not keep the screen alive.
 */
public class MoreAdapter {

    public final LayoutInflater mInflater;

    /**
     * One reference object, shared by every wrapper it is passed to.
     */
    public final WeakReference<OnMoreItemListener> mListener;

    public MoreAdapter(Context context, OnMoreItemListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = new WeakReference<>(listener);
    }

    /**
     * The click listener of one card: asks the listener, while it lives, to open the card's item.
     */
    public static class OnMoreClickListenerWrapper implements View.OnClickListener {

        public final MoreItem mMoreItem;

        public final WeakReference<OnMoreItemListener> mListenerRef;

        public OnMoreClickListenerWrapper(MoreItem moreItem, WeakReference<OnMoreItemListener> listenerRef) {
            mMoreItem = moreItem;
            mListenerRef = listenerRef;
        }

        @Override
        public void onClick(View view) {
            // Read once into a local so the check and the call use the same object even if it is
            // collected in between.
            final OnMoreItemListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onMoreItemClickAsked(mMoreItem);
            }
        }
    }
}
