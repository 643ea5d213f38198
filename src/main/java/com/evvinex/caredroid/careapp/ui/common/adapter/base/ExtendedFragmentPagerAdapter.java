/*
 * Gives the app's pager adapters the FragmentStatePagerAdapter behaviour through one constructor
 * that passes the fragment manager on. Subclasses supply the page count and the fragment for each
 * position.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Base of the pager adapters over a large (virtual) number of pages: pages that leave the
 * neighbourhood of the current one are destroyed, keeping only their saved state, so a pager of
 * thousands of positions holds a few fragments at a time.
 */
public abstract class ExtendedFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public ExtendedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
