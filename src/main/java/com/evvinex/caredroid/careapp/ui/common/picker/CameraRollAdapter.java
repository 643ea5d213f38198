/*
 * Backs a grid of photo thumbnails gathered from the given directories, preceded by two fixed
 * header cells. The constructor collects files into mFiles and sorts them newest first. Positions
 * below the header count are headers, and every other position indexes into mFiles shifted by that
 * count. Binding tags each cell view with its holder and, for photos, with its File; onClick reads
 * those tags back to notify the weakly held listener.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.PairCompat;
import com.walmart.caredroid.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CameraRollAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(CameraRollItem item, File file);
    }

    /**
     * Maps a header position to (subtype, icon): position 0 is the camera cell and position 1 is
     * the gallery cell. The map's size also serves as the offset into mFiles.
     */
    public final HashMap<Integer, PairCompat<Integer, Integer>> mConstantViews = new HashMap<>();

    public final DisplayMetrics mMetrics;
    public final LayoutInflater mInflater;

    public WeakReference<OnItemClickListener> mOnItemClickListener;

    public final List<File> mFiles;

    public CameraRollAdapter(Context context, File... paths) {
        mConstantViews.put(0, new PairCompat<>(CameraRollItem.TYPE_CAMERA, R.drawable.icon_camera));
        mConstantViews.put(CameraRollItem.TYPE_CAMERA, new PairCompat<>(CameraRollItem.TYPE_GALLERY, R.drawable.icon_camera));

        mMetrics = context.getResources().getDisplayMetrics();
        final float density = mMetrics.density;
        mInflater = CareDroidTheme.from(context);
        mFiles = new LinkedList<>();

        // Files found under each path are appended to one shared list; a null paths array leaves
        // the list empty.
        if (paths != null) {
            for (File path : paths) {
                ViewGroupUtilsApi14.listFiles(path, mFiles, ".");
            }

            // Sorts by lastModified in descending order: for files modified at 100 and 200 ms,
            // rhs.compareTo(lhs) puts the 200 file first, so the newest photos lead the grid.
            Collections.sort(mFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    final Long lhsLastModified = lhs.lastModified();
                    final Long rhsLastModified = rhs.lastModified();
                    return rhsLastModified.compareTo(lhsLastModified);
                }
            });
        }
    }


    @SuppressWarnings("rawtypes")
    @Override
    public int getItemCount() {
        // Two headers plus one cell per file; for example, 5 files give 7 cells.
        return mFiles.size() + mConstantViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions that are keys in mConstantViews (0 and 1) are headers.
        return mConstantViews.containsKey(position)
                ? CameraRollItem.TYPE_HEADER
                : CameraRollItem.TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CameraRollItem item = (CameraRollItem) holder;

        final int type = item.mViewType;
        if (type == CameraRollItem.TYPE_ITEM) {
            // Subtracts the header count: with two headers, position 2 shows mFiles[0].
            final File file = mFiles.get(position - mConstantViews.size());
            // Loads the image from its path, scaled to fit inside the cell.
            ViewGroupUtilsApi14.getRequestCreator(file.getAbsolutePath())
                    .fit()
                    .centerInside()
                    .into(item.mImageView);

            item.itemView.setTag(R.id.list_item_value, file);
        } else if (type == CameraRollItem.TYPE_HEADER) {
            // Records whether this header is the camera or the gallery cell, for use by the click
            // handler.
            item.mSubType = mConstantViews.get(position).first;
        }


        // The holder tag lets onClick recover the cell type without looking up the position.
        item.itemView.setTag(R.id.list_item_holder, item);
        item.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is held weakly, so once it has been collected, clicks are dropped.
        final OnItemClickListener listener = mOnItemClickListener.get();
        if (listener != null) {
            final CameraRollItem item = (CameraRollItem) v.getTag(R.id.list_item_holder);

            if (item != null) {
                final File file = (File) v.getTag(R.id.list_item_value);

                // Header cells carry no file tag, so they reach the listener with a null file.
                if (file != null || item.mViewType == CameraRollItem.TYPE_HEADER) {
                    listener.onItemClick(item, file);
                }
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CameraRollItem(mInflater.inflate(R.layout.list_item_camera_roll, parent, false), viewType);
    }

    /**
     * Holder that remembers its view type and, for headers, which header it is.
     * TYPE_HEADER/TYPE_ITEM and TYPE_CAMERA/TYPE_GALLERY share the values 1 and 2 but belong to
     * separate sets: one for view type, one for header subtype.
     */
    public static final class CameraRollItem extends RecyclerView.ViewHolder {

        public static final int TYPE_HEADER = 1;
        public static final int TYPE_ITEM = 2;

        public static final int TYPE_GALLERY = 2;
        public static final int TYPE_CAMERA = 1;

        public int mSubType;
        public int mViewType;
        public ImageView mImageView;

        public CameraRollItem(View itemView, int viewType) {
            super(itemView);
            mViewType = viewType;

            mImageView = ViewUtils.findById(itemView, R.id.list_item_camera_roll_img);
        }
    }
}
