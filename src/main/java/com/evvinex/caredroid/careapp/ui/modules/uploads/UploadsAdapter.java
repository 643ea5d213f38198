/*
 * Adapter for a person's uploads list, plus the queries used by the list and the viewer. getView
 * reuses a ViewHolder stored as a view tag and picks which text goes in the heading and which in
 * the body. It tags the row with the upload, so a tap on either the row or the info button sends a
 * viewer URI for that upload to the module callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.PreparedQuery;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class UploadsAdapter extends BaseArrayAdapter implements View.OnClickListener  {

    /**
     * Held weakly so the adapter does not keep the callback alive; once it has been collected,
     * taps are ignored.
     */
    public WeakReference<ModuleCallback> mCallback;

    ////////////////////////////////////////////////
    // Instance
    ///////////////////////////////////////////////

    public UploadsAdapter(final Context cxt, final ModuleCallback callback) {
        super(cxt);
        mCallback = new WeakReference<>(callback);
    }


    ////////////////////////////////////////////////
    // Override
    ///////////////////////////////////////////////

    @Override
    public View getView(final Object item, final View view, final ViewGroup parent) {
        final Upload upload = (Upload) item;

        // Get view holder
        View v;
        ViewHolder holder;
        if (view != null) {
            v = view;
            // Recycled rows carry their holder under R.id.list_item_holder, which is set when the
            // row is first inflated.
            holder = (ViewHolder) v.getTag(R.id.list_item_holder);
        } else {
            v = inflate(R.layout.list_item_upload);
            holder = new ViewHolder(v);
            v.setTag(R.id.list_item_holder, holder);
        }

        // Get upload name or file name
        String uploadName = mContext.getString(R.string.module_upload_list_item_no_description);
        if (!TextUtils.isEmpty(upload.getBody())) {
            uploadName = upload.getBody();
        }

        // Get upload file name, and check if it is a jpg or png
        final String fileName = upload.getUploadFileName();
        final String uploadFilePath = fileName.toLowerCase();
        // The test ignores case, so "Scan.PNG" counts as a picture.
        final boolean isPicture = uploadFilePath.endsWith(".jpg") || uploadFilePath.endsWith(".png");

        // Apply file name and description texts, depending of upload has an explicit name
        if (TextUtils.isEmpty(upload.getBody()) && !isPicture) {
            holder.mHeading.setText(fileName);
            holder.mBody.setText(uploadName);
        } else {
            holder.mHeading.setText(uploadName);
            holder.mBody.setText(fileName);
        }

        // Init info button
        holder.mRoot.setOnClickListener(this);
        holder.mInfoBtn.setOnClickListener(this);
        holder.mInfoBtn.setFocusable(false);
        holder.mInfoBtn.setImageResource(R.drawable.icon_info);
        holder.mInfoBtn.setEnabled(true);
        holder.mInfoBtn.setTag(new UploadItemArgs(v, upload));
        // The row root and the info button share one args object, so onClick handles both the same
        // way.
        holder.mRoot.setTag(holder.mInfoBtn.getTag());

        // Update status
        updateStatus(null, holder.mStatus, upload);

        return v;
    }

    @Override
    public void onClick(View v) {
        final UploadItemArgs uploadItemArgs = (UploadItemArgs) v.getTag();
        if (uploadItemArgs != null) {
            final Upload upload = uploadItemArgs.mUpload;
            if (upload != null && mCallback.get() != null) {
                // Builds a viewer URI for the upload's person on "files" with the upload's local
                // id; the viewer fragment reads that id back to build its query.
                mCallback.get().onModuleActionAsked(ModuleUri.performActionViewer().forPerson(upload.getPersonLocalId()).on("files").withId(upload.getLocalId()).build());
            }
        }
    }

    /**
     * Returns the person's non-deleted uploads, most recently updated first. SQLException is
     * rethrown unchecked, so callers need no checked handling.
     */
    public static PreparedQuery<Upload> prepareUploadsQuery(long personLocalId) {
        try {
            return Content.get().getBaseDao(Upload.class).queryBuilder().orderBy("updated_at", false).where()
                    .eq("person_local_id", Long.valueOf(personLocalId))
                    .and()
                    .eq("is_deleted", false).prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Matches one non-deleted row by local _id; UploadViewerFragment closes itself when this query
     * returns nothing.
     */
    public static PreparedQuery<Upload> prepareUploadQuery(long localId) {
        try {
            return Content.get().getBaseDao(Upload.class).queryBuilder().where()
                    .eq("_id", Long.valueOf(localId))
                    .and()
                    .eq("is_deleted", false).prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    ////////////////////////////////////////////////
    // UploadItemArgs
    ///////////////////////////////////////////////

    public static class UploadItemArgs {

        final public Upload                mUpload;

        ////////////////////////////////////////////////
        // Instance
        ///////////////////////////////////////////////

        public UploadItemArgs(View view, Upload upload) {
            mUpload = upload;
            new WeakReference<>(view);
        }
    }


    ////////////////////////////////////////////////
    // ViewHolder
    ///////////////////////////////////////////////

    public static class ViewHolder {

        @BindView(R.id.list_item_upload_info_button)
        public    ImageButton mInfoBtn;
        @BindView(R.id.list_item_upload_info_root)
        public    FrameLayout mRoot;
        @BindView(R.id.list_item_upload_heading)
        public    TextView    mHeading;
        @BindView(R.id.list_item_upload_body)
        public    TextView    mBody;
        @BindView(R.id.list_item_upload_status)
        public    View        mStatus;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
