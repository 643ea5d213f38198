/*
 * Builds the picker dialog in code: a vertical layout holding a filter field and a list, both
 * using one ArrayAdapter of zones from loadTimeZones. Typing filters the adapter. Tapping a row
 * passes that zone to mTimeZoneSetListener, if one is set, and closes the dialog. loadTimeZones
 * can also be called on its own; it reads the clock once, so every offset in one list is taken at
 * the same instant.
 */
package com.evvinex.caredroid.pods.timezonepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Lets the user pick a time zone from the list of the regions' zones, sorted by offset, with a
 * filter field. The zone in the "bundle_event_time_zone" argument is listed first.
 */
public class TimeZonePickerDialog extends PatchedDialogFragment {

    public interface OnTimeZoneSetListener {
        void onTimeZoneSet(TimeZoneInfo timeZoneInfo);
    }

    public static final String BUNDLE_TIME_ZONE = "bundle_event_time_zone";

    public OnTimeZoneSetListener mTimeZoneSetListener;

    public ArrayAdapter<TimeZoneInfo> mAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // With no arguments, or without the key, no zone is pinned to the top.
        final String currentId = getArguments() != null ? getArguments().getString(BUNDLE_TIME_ZONE) : null;

        // The adapter shows each zone, and filters it, by its toString text.
        mAdapter = new ArrayAdapter<TimeZoneInfo>(context, android.R.layout.simple_list_item_1, loadTimeZones(currentId));

        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText filter = new EditText(context);
        filter.setSingleLine(true);
        filter.setHint(R.string.timezone_picker_filter_hint);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's filter keeps rows whose text, or a space-separated word of it,
                // starts with the typed text, ignoring case. It updates the list once filtering
                // finishes.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        content.addView(filter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The list's height is three fifths of the screen, multiplied before dividing: a screen of
        // 2400 pixels gives 1440.
        final ListView list = new ListView(context);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After filtering, position indexes the filtered rows and getItem reads from them,
                // so the zone returned is the one tapped.
                final TimeZoneInfo info = mAdapter.getItem(position);
                if (mTimeZoneSetListener != null && info != null) {
                    mTimeZoneSetListener.onTimeZoneSet(info);
                }
                // Dismisses even after the activity's state has been saved, where a plain dismiss
                // would throw.
                dismissAllowingStateLoss();
            }
        });
        // The dialog wraps its content: the list gets a fixed share of the screen.
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels * 3 / 5));

        final ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(context);
        builder.setTitle(R.string.timezone_picker_title);
        builder.setView(content);
        // A null listener leaves the button to simply close the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    /**
     * The zones of named regions ("Area/City"), by offset then name; the current zone first.
     */
    public static List<TimeZoneInfo> loadTimeZones(String currentId) {
        final long now = System.currentTimeMillis();
        final List<TimeZoneInfo> zones = new ArrayList<TimeZoneInfo>();
        TimeZoneInfo current = null;
        for (String id : TimeZone.getAvailableIDs()) {
            // Ids with no slash, such as "UTC" or "EST", are dropped, as are the Etc/ and SystemV/
            // groups.
            if (!id.contains("/") || id.startsWith("Etc/") || id.startsWith("SystemV/")) {
                continue;
            }
            final TimeZoneInfo info = new TimeZoneInfo(TimeZone.getTimeZone(id), now);
            // The current zone is held aside rather than listed, so it is neither sorted with the
            // rest nor shown twice.
            if (TextUtils.equals(id, currentId)) {
                current = info;
            } else {
                zones.add(info);
            }
        }
        Collections.sort(zones, new Comparator<TimeZoneInfo>() {
            @Override
            public int compare(TimeZoneInfo a, TimeZoneInfo b) {
                if (a.mOffset != b.mOffset) {
                    // Compares the offsets rather than subtracting them. GMT-08:00 zones come
                    // before GMT+05:30 ones, and zones with the same offset are ordered by their
                    // localised name.
                    return a.mOffset < b.mOffset ? -1 : 1;
                }
                return a.mDisplayName.compareTo(b.mDisplayName);
            }
        });
        // A current id that the loop dropped or never saw, such as "Etc/UTC", is built directly.
        // TimeZone.getTimeZone gives GMT for an id it does not know.
        if (current == null && !TextUtils.isEmpty(currentId)) {
            current = new TimeZoneInfo(TimeZone.getTimeZone(currentId), now);
        }
        if (current != null) {
            // Inserted after sorting so it stays first.
            zones.add(0, current);
        }
        return zones;
    }
}
