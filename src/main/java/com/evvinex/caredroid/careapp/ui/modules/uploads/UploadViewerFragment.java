/*
 * Shows one upload record: its file name, editable description and dates, with buttons to open or
 * download the file, drop the cached copy, save the description and delete the record. The row
 * comes from an ORMLite loader whose query is built in onCreate from the entity id in the fragment
 * URI, and every delivered row goes through updateUploadInfos, which caches it in mUpload. Click
 * handlers and the delete dialog act only on that cached row. Saves run through the base class
 * content editor under UPLOAD_SAVER_ID and finish in onStoreEvent, which requests an uploads sync;
 * a successful uploads sync for the same person restarts the loader, so the screen re-reads the
 * row.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.content.manager.DownloadManager;
import com.evvinex.caredroid.careapp.content.manager.FileFetcher;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.UploadsSyncEvent;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class UploadViewerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    public static final String TAG = UploadViewerFragment.class.getSimpleName();

    /**
     * Both ids are derived from TAG plus a fixed key, so they stay the same across instances; the
     * saver id is how onStoreEvent picks out this fragment's own save results.
     */
    public static final int UPLOAD_LOADER_ID = Authorities.createLoaderId(UploadViewerFragment.TAG, "uploadLoaderId");

    public static final long UPLOAD_SAVER_ID = Authorities.createLoaderId(UploadViewerFragment.TAG, "uploadSaverId");

    public static final String KEY_ANALYTICS_TOKEN = Authorities.createKeyConst(UploadViewerFragment.TAG, "analyticsToken");

    /**
     * Prepared in onCreate and read by onCreateLoader, so onCreate must run before the loader is
     * initialised in onActivityCreated.
     */
    public PreparedQuery<Upload> mUploadQuery;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    public View mContent;
    /**
     * Passed as the track-once key of every "viewed" analytics event this fragment sends, so
     * repeated opens within one fragment lifetime share a key.
     */
    public String mAnalyticToken;
    public Button mOpenButton;
    public Button mDeleteButton;

    /**
     * Last row delivered by the loader; null until the first load, which is why the click handlers
     * and the delete menu check it first.
     */
    public Upload mUpload;

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public DownloadManager mDownloadManager;


    ////////////////////////////////////////////////
    // Instance
    ///////////////////////////////////////////////

    public static UploadViewerFragment newInstance(Uri uri) {
        // The URI goes into the arguments under KEY_FRAGMENT_URI_ARG; getUri() later supplies the
        // row id and person id taken from it.
        final UploadViewerFragment fragment = new UploadViewerFragment();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);

        // A retained instance keeps its fields across configuration changes, including
        // mAnalyticToken, which onCreate only sets while it is empty.
        fragment.setRetainInstance(true);

        return fragment;
    }


    ////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUploadQuery = UploadsAdapter.prepareUploadQuery(ModuleUri.getEntityId(getUri()));

        setHasOptionsMenu(true);

        // A missing parent leaves a null cast result, so the fallback callback is put back and
        // later mCallback calls never need a null check.
        mCallback = (ModuleCallback) mParentFragment;
        if (mCallback == null) {
            mCallback = ModuleCallback.Fallback.INSTANCE;
        }

        // A new token is the current UTC time string, but a value saved by onSaveInstanceState
        // takes precedence, so a recreated fragment keeps its earlier token.
        if (TextUtils.isEmpty(mAnalyticToken)) {
            mAnalyticToken = DateUtils.getTimeNowUTCStr();
            if (savedInstanceState != null) {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mUriLoader.start();
        // Starts or reattaches the upload loader; onDestroyView destroys it, so each new view gets
        // a fresh loader here.
        LoaderManager.getInstance(UploadViewerFragment.this).initLoader(UPLOAD_LOADER_ID, null, this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // mToolbar is used right after this call, so the base call must already have populated the
        // @BindView fields.
        mContent = super.onCreateView(inflater, container, savedInstanceState);

        // Toolbar
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        // This viewer has no edit mode, so the shared viewer menu's edit item is hidden.
        mToolbar.getMenu().findItem(R.id.menu_edit).setVisible(false);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.sendEditCloseCancelled(mCallback);
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete: {
                        // mUpload is null until the first load finishes, so the delete menu item
                        // is ignored until the loader has delivered a row.
                        if (mUpload == null) {
                            return true;
                        }
                        // onConfirmationDialogOK runs only after this dialog, so it can use
                        // mUpload without checking for null.
                        showConfirmationDialog(mUpload.getUploadFileName(), getString(R.string.delete_confirmation_dialog_upload));
                        return true;
                    }
                }
                return false;
            }
        });

        mDeleteButton = (Button) mContent.findViewById(R.id.module_upload_viewer_delete_button);
        mDeleteButton.setOnClickListener(this);

        mOpenButton = (Button) mContent.findViewById(R.id.module_upload_viewer_open_with_button);
        mOpenButton.setOnClickListener(this);

        final ImageButton saveBtn = (ImageButton) mContent.findViewById(R.id.module_upload_viewer_save_button);
        saveBtn.setOnClickListener(this);

        return mContent;
    }

    @Override
    public void onDestroyView() {
        // Cancels any running open or download and drops the loader together with the view, so no
        // callback reaches widgets that no longer exist.
        LoaderManager.getInstance(UploadViewerFragment.this).destroyLoader(UPLOAD_LOADER_ID);
        if (mDownloadManager != null) {
            mDownloadManager.cancel();
            mDownloadManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Re-renders the cached row, mainly so the delete and open buttons match whether the file
        // is in the cache at this moment.
        if (mUpload != null) {
            updateUploadInfos(mUpload);
        }
        super.onResume();
    }

    @Override
    public void onConfirmationDialogOK() {
        final AnalyticsProperty properties = new AnalyticsEvent.Builder().itemRemoved("Upload");
        properties.customProperty("Partner", mUpload.getPartner());
        properties.customProperty("Content tag", mUpload.getPrepopulatedContentTag());
        final AnalyticsEvent event = properties.build();
        // Marks the Upload record as deleted through UploadDeleteAction, reporting to mCallback
        // along with the prebuilt "removed" event carrying partner and content tag.
        new UploadDeleteAction(getBaseActivity(), getUri(), mCallback, event).setDeleted(Upload.class, true);
    }


    ////////////////////////////////////////////////
    // Callbacks
    ///////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_upload_viewer;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == UPLOAD_LOADER_ID) {
            // Any other id yields null, so this fragment only supports UPLOAD_LOADER_ID.
            loader = OrmliteLoader.createLoader(getActivity(), Upload.class, mUploadQuery, SessionController.getInstance());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object model) {
        final LoaderResult<Upload> result = (LoaderResult<Upload>) model;

        final int id = loader.getId();

        if (loader.getId() == UPLOAD_LOADER_ID) {
            // The query filters on is_deleted = false and a single _id, so no row means the record
            // is missing or marked deleted; the fragment then asks its callback to close itself.
            final Upload upload = result.getFirstRaw();
            if (upload != null) {
                updateUploadInfos(upload);
            } else {
                mCallback.onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(getUri()));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        final int id = loader.getId();
    }

    @Override
    public void onClick(View v) {
        if (mUpload == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.module_upload_viewer_delete_button:
                // Removes only the locally cached copy of the file, not the record. It runs on the
                // thread pool; the outcome goes into mLastErrorCode, which onPostExecute reads on
                // the UI thread.
                new AsyncTaskCompat<Upload, Void, Void>() {
                    public int ERROR_UNABLE_TO_DELETE_FILE = 1;
                    public int ERROR_FILE_NOT_IN_CACHE = 2;
                    public int ERROR_FILE_NOT_UPLOADED_YET = 3;

                    public int mLastErrorCode = 0;

                    @Override
                    public Void doInBackground(Upload... uploads) {
                        mLastErrorCode = 0;
                        final Upload upload = uploads[0];

                        // A non-empty local file path is reported with the "not uploaded" message
                        // and nothing is deleted; only an empty path goes on to the cache.
                        if (TextUtils.isEmpty(upload.getUploadLocalFilePath())) {
                            boolean fileExist = FileFetcher.deleteFromCache(upload, FileCacheController.getInstance().findOrCreateCache(FileCache.sFileCacheParams));
                            if (fileExist) {
                                // The cache entry has already been removed here; a failing
                                // deleteOriginalFile still reports the general failure.
                                if (!upload.deleteOriginalFile(getBaseActivity().getApplicationContext())) {
                                    mLastErrorCode = ERROR_UNABLE_TO_DELETE_FILE;
                                }
                            } else {
                                mLastErrorCode = ERROR_FILE_NOT_IN_CACHE;
                            }
                        } else {
                            mLastErrorCode = ERROR_FILE_NOT_UPLOADED_YET;
                        }

                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        if (mLastErrorCode == ERROR_UNABLE_TO_DELETE_FILE) {
                            CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_delete_failed_general, CareDroidToast.Style.ALERT);
                        } else if (mLastErrorCode == ERROR_FILE_NOT_IN_CACHE) {
                            CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_delete_failed_missing, CareDroidToast.Style.INFO);
                        } else if (mLastErrorCode == ERROR_FILE_NOT_UPLOADED_YET) {
                            CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_delete_failed_not_uploaded, CareDroidToast.Style.INFO);
                        } else {
                            // Puts the buttons in the same state updateUploadInfos uses when the
                            // file is not cached: delete hidden, open button labelled "download".
                            mDeleteButton.setVisibility(View.GONE);
                            mOpenButton.setText(getString(R.string.module_upload_viewer_download));
                            CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_delete_succeed, CareDroidToast.Style.INFO);
                        }
                    }
                }.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, mUpload);
                break;
            case R.id.module_upload_viewer_open_with_button:
                // Cancels the previous manager before replacing it, so at most one download
                // started by this fragment is running.
                if (mDownloadManager != null) {
                    mDownloadManager.cancel();
                }

                // Track upload viewed analytics
                final AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                builder.mEvent.mTrackOnceKey = mAnalyticToken;
                final AnalyticsProperty properties = builder.itemViewed("Upload");
                properties.customProperty("Partner", mUpload.getPartner());
                properties.customProperty("Content tag", mUpload.getPrepopulatedContentTag());
                Analytics.getInstance().trackEvent(properties.build());

                // Open or download file
                mDownloadManager = new DownloadManager(getBaseActivity());
                // The same button opens a cached file or downloads a missing one, depending on how
                // DownloadManager handles the upload.
                mDownloadManager.downloadFile(mUpload, true);
                break;
            case R.id.module_upload_viewer_save_button:
                final Editable text = ((ClearEditText) mContent.findViewById(R.id.module_upload_viewer_description)).getText();
                final String description = text != null ? text.toString() : "";
                // An unchanged description does nothing: no save, no analytics, no toast. A null
                // editor text counts as "", so it matches an empty body.
                if (TextUtils.equals(description, mUpload.getBody())) {
                    break;
                }

                if (!UiUtils.allowEdition(mUpload)) {
                    CareDroidToast.showText(getBaseActivity(), R.string.offline_content_edition_finish, CareDroidToast.Style.INFO);
                    break;
                }

                // The row is marked non-draft and dirty before storing, presumably so the sync
                // picks it up.
                mUpload.setBody(description);
                mUpload.setIsDraft(false);
                mUpload.setIsDirty(true);
                // A save already in flight under UPLOAD_SAVER_ID is not queued again, though
                // mUpload still holds the new text; the analytics event and success toast below
                // are sent either way.
                if (!super.mContent.edit().isSaving(UPLOAD_SAVER_ID)) {
                    super.mContent.edit().store(UPLOAD_SAVER_ID, Upload.class, mUpload);
                }

                // Track edit document event
                final AnalyticsProperty analyticsProperty = new AnalyticsEvent.Builder().itemEdited("Upload");
                analyticsProperty.customProperty("Partner", mUpload.getPartner());
                analyticsProperty.customProperty("Content tag", mUpload.getPrepopulatedContentTag());
                Analytics.getInstance().trackEvent(analyticsProperty.build());
                CareDroidToast.showText(getActivity(), R.string.module_upload_viewer_save_success, CareDroidToast.Style.INFO);
                break;
        }
    }

    @Subscribe
    public void onStoreEvent(final StoreContentEvent event) {
        String message = "onStoreEvent(): event=" + event;
        
        // Only this fragment's saver id matters. Success requires a success result and a non-zero
        // content id; anything else shows the save-error toast.
        if (event.mLoaderId == UPLOAD_SAVER_ID) {
            if (CareAppException.isSuccess(event.mResult) && event.mContentId != 0L) {
                // If we are logged in and not online, inform the user that the upload will update when online
                if (!NetworkController.getInstance().isOnline() && SessionController.getInstance().isSessionActive()) {
                    CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_save_when_online, CareDroidToast.Style.INFO);
                }

                final long personId = ModuleUri.getPersonId(getUri());

                // Tells observers of the Upload DAO that content changed, so loaders watching it
                // can refresh.
                Content.get().getSyncableDao(Upload.class, false).notifyContentChanges();
                // Request a sync of the uploads for this person
                UiUtils.sync(getBaseActivity(), personId, 6);
            } else {
                CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_save_error, CareDroidToast.Style.ALERT);
            }
        }
    }

    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        if (event.isSuccess() && !event.mIsEntityGone && event.mProgress == 100) {

        }
    }

    @Subscribe
    public void onSyncUploadsChanged(final UploadsSyncEvent event) {
        String message = "onSyncUploadsChanged(): event: " + event;

        // Reacts only to a completed, successful uploads sync for the person in this fragment's
        // URI; restarting the loader re-reads the row, and updateUploadInfos redraws the screen.
        if (event.mProgress == 100) {
            if (CareDroidException.isSuccess(event.mResult)) {
                if (event.mLocalId == ModuleUri.getPersonId(getUri())) {
                    LoaderManager.getInstance(UploadViewerFragment.this).restartLoader(UPLOAD_LOADER_ID, null, this);
                }
            }
        }
    }


    ////////////////////////////////////////////////
    // Private Tools
    ///////////////////////////////////////////////

    public final void updateUploadInfos(Upload upload) {
        // Stores the row first so later click handlers and onResume see the latest data.
        mUpload = upload;

        TextView filename = (TextView) mContent.findViewById(R.id.module_upload_viewer_filename);
        ClearEditText description = (ClearEditText) mContent.findViewById(R.id.module_upload_viewer_description);
        TextView dateChanged = (TextView) mContent.findViewById(R.id.module_upload_viewer_date_changed_value);
        TextView dateAdded = (TextView) mContent.findViewById(R.id.module_upload_viewer_date_added_value);

        filename.setText(mUpload.getUploadFileName());

        // An empty body only sets the hint; text already in the field is left as it is.
        if (TextUtils.isEmpty(mUpload.getBody())) {
            description.setHint(R.string.module_upload_viewer_description_hint);
        } else {
            description.setText(mUpload.getBody());
        }

        // Each date is formatted only when present; otherwise the view keeps its previous or
        // layout text.
        if (!TextUtils.isEmpty(mUpload.getUpdatedAt())) {
            dateChanged.setText(Formatter.CZFormatter.getInstance().formatDateTime(mUpload.getUpdatedAt()));
        }

        if (!TextUtils.isEmpty(mUpload.getCreatedAt())) {
            dateAdded.setText(Formatter.CZFormatter.getInstance().formatDateTime(mUpload.getCreatedAt()));
        }

        // The cache lookup uses the same unique id FileFetcher gives the upload, so a cached file
        // shows "open with" plus a delete button, and a missing one shows "download" with no
        // delete.
        final boolean fileExists = FileCacheController.getInstance().findOrCreateCache(FileCache.sFileCacheParams).get(FileFetcher.getUniqueId(mUpload)) != null;
        if (fileExists) {
            mDeleteButton.setVisibility(View.VISIBLE);
            mOpenButton.setText(R.string.module_upload_viewer_open_with);
        } else {
            mDeleteButton.setVisibility(View.GONE);
            mOpenButton.setText(getString(R.string.module_upload_viewer_download));
        }
    }

}
