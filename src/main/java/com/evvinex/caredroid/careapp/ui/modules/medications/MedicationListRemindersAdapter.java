/*
 * Feeds a RecyclerView with one row per string in mRemindersTextList, and each row is inflated
 * from the reminder label layout. Callers fill or replace the public list and set mShowIcon, then
 * notify the adapter so rows rebind. Both getItemCount and onBindViewHolder read that list
 * directly.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

public class MedicationListRemindersAdapter extends RecyclerView.Adapter {

    /**
     * Caches the icon and text views of one row, so binding does not repeat the view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mReminderIcon;
        public TextView  mReminderText;

        public ViewHolder(View view) {
            super(view);
            mReminderIcon = (ImageView)view.findViewById(R.id.list_item_reminder_icon);
            mReminderText = (TextView)view.findViewById(R.id.list_item_reminder_text);
        }
    }

    public final LayoutInflater mInflater;
    /**
     * Applies to every row alike. onBindViewHolder uses GONE rather than INVISIBLE, so a hidden
     * icon takes no layout space.
     */
    public       boolean        mShowIcon;
    /**
     * Starts empty, so the list shows no rows until a caller adds strings. The row position
     * indexes straight into this list.
     */
    public       List<String>   mRemindersTextList;


    public MedicationListRemindersAdapter(final LayoutInflater inflater) {
        super();
        mInflater = inflater;
        mRemindersTextList = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return mRemindersTextList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.mReminderText.setText(mRemindersTextList.get(position));
        viewHolder.mReminderIcon.setVisibility(mShowIcon ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the layout's own params resolve.
        final View view = mInflater.inflate(R.layout.list_item_reminder_label, viewGroup, false);
        // Replaces the inflated params with full-width, content-height LinearLayout params.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(view);
    }

}
