/*
 * Passes both values straight to the androidx Pair constructor and adds nothing of its own.
 */
package com.evvinex.caredroid.utils;

import androidx.core.util.Pair;

/**
 * A pair of values, open to subclasses naming what they pair.
 */
public class PairCompat<F, S> extends Pair<F, S> {

    public PairCompat(F first, S second) {
        super(first, second);
    }
}
