/*
 * Pages through days as a virtual pager of BASE_VIRTUAL_COUNT positions centred on mMiddleDate.
 * getItem turns a position into a day offset from the middle and builds an AdherenceDayFragment
 * whose URI carries that date. getPosition does the reverse mapping, and setPrimaryItem records
 * the fragment currently in front.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.ExtendedFragmentPagerAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;

@SuppressWarnings("unchecked")
public class AdherenceDayFragmentPagerAdapter extends ExtendedFragmentPagerAdapter {

    /**
     * Position 1000, half of this count, shows mMiddleDate, leaving about 1000 days on each side.
     */
    private static final int BASE_VIRTUAL_COUNT = 2000;

    /* Objects */
    public final Uri mUri;

    /* Cache */
    public DateTime mMiddleDate;

    public AdherenceDayFragment mCurrentFragment;

    public AdherenceDayFragmentPagerAdapter(FragmentManager fm, Uri uri, DateTime middleDate) {
        super(fm);
        mUri = uri;
        mMiddleDate = middleDate;
    }

    @Override
    public Fragment getItem(int position) {
        int middle = BASE_VIRTUAL_COUNT / 2;
        // Example: position 998 gives an offset of -2, i.e. two days before mMiddleDate.
        DateTime currentDate = mMiddleDate.withFieldAdded(DurationFieldType.days(), position - middle);
        ModuleUri moduleUri = ModuleUri.performActionViewer();
        Bundle dateArgument = new Bundle();
        dateArgument.putSerializable(ModuleUri.KEY_BUNDLE_SERIALIZABLE_ARGUMENT, currentDate);
        moduleUri.withBundleArgument(AdherenceDayFragment.KEY_DATE, dateArgument);
        // The child URI targets the same person as mUri and the "adherence" module.
        final Uri uri = moduleUri.forPerson(mUri).on("adherence").build();
        return AdherenceDayFragment.newInstance(uri);
    }

    @Override
    public int getCount() {
        return BASE_VIRTUAL_COUNT;
    }

    public int getPosition(DateTime date) {
        int middle = BASE_VIRTUAL_COUNT / 2;
        int delta = DateUtils.getNumDaysBetween(mMiddleDate, date);
        // Simplifies to 1000 + delta; for a delta of 3 it gives 2000 - 997 = 1003, which getItem
        // maps back to three days after the middle.
        return BASE_VIRTUAL_COUNT - (middle - delta);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Cast assumes every page from getItem is an AdherenceDayFragment, and the field is
        // updated each time the pager changes its primary page.
        mCurrentFragment = (AdherenceDayFragment) object;
    }
}
