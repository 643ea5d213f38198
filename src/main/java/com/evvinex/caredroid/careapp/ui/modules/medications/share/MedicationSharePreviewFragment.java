/*
 * Shows a server-rendered preview of a medication document in a WebView and lets the user print or
 * share it as a PDF. newInstance stores the module URI, and getPreview decodes the Preview from
 * that URI's first action parameter. onViewCreated starts a fetch task whose preview HTML
 * onPreviewAvailable loads into the WebView. A share or print menu tap records mAction, asks for
 * storage permission when needed, and starts a download task. The download callbacks then switch
 * on mAction to print the file or offer it through a share chooser. mTracker holds the running
 * tasks, so none is started twice, and onDestroy cancels them.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ShareActionProvider;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;
import com.walmart.caredroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.helpers.AppHelper;

public class MedicationSharePreviewFragment extends BaseFragment
        implements ShareActionProvider.OnShareTargetSelectedListener,
        MedicationShareUtils.DownloadDocumentTask.Callback,
        MedicationSharePreviewsFetchTask.Callback {

    public static final String TAG = MedicationSharePreviewFragment.class.getSimpleName();

    /**
     * Chosen before a download starts and read by the download callbacks to decide between
     * printing and sharing.
     */
    public enum Action {
        SHARE,
        PRINT
    }

    // ******************************************************************************************
    // MEMBERS
    // ******************************************************************************************

    @BindView(R.id.module_medications_share_preview)
    public WebView mSharePreview;

    @BindView(R.id.module_medications_share_preview_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.module_medications_share_preview_toolbar)
    public Toolbar mToolbar;

    /**
     * Load errors only raise a toast: an info toast when offline, or an alert toast for a server
     * failure.
     */
    public final WebViewClient mShareWebViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!NetworkController.getInstance().isOnline()) {
                CareDroidToast.showText(getBaseActivity(),
                        R.string.error_no_internet, CareDroidToast.Style.INFO);
            } else {
                CareDroidToast.showText(getBaseActivity(),
                        R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
            }
        }
    };

    public final WebChromeClient mShareWebViewChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (mSwipeRefreshLayout != null) {
                // The indicator spins for any progress other than 100: at 40 it is shown, and at
                // 100 it is hidden. The null check covers progress events that arrive while the
                // view field is unbound.
                mSwipeRefreshLayout.setRefreshing(progress < 100 || progress != 100);
            }
        }
    };

    /**
     * Every path into startDownload in this class sets this first, which the download callbacks'
     * switch statements rely on.
     */
    public Action mAction;
    /**
     * Filled lazily by getPreview and then reused.
     */
    public Preview mPreview;
    /**
     * Starts as the fallback so nothing sees a null callback before onCreate picks the real one.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Tracks the fetch and download tasks so duplicates are skipped and all can be cancelled
     * together.
     */
    public EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    public MedicationSharePreviewsFetchTask mPreviewFetchTask;
    public MedicationShareUtils.DownloadDocumentTask mDownloadDocumentTask;

    // ******************************************************************************************
    // CONSTRUCTOR & INITIALIZATION
    // ******************************************************************************************

    /**
     * Create new instance of {@link MedicationSharePreviewFragment}
     *
     * @param uri      Uri describing the content provided by the fragment
     */
    public static MedicationSharePreviewFragment newInstance(Uri uri) {
        MedicationSharePreviewFragment fragment = new MedicationSharePreviewFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);

        // Retaining the instance keeps mTracker, mPreview and any running task across
        // configuration changes, so a recreated view finds the fetch still tracked and does not
        // start another.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_medication_share_preview;
    }

    // ******************************************************************************************
    // LIFECYCLE
    // ******************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Set the callback to handle navigation to a module outside its fragment model
        mCallback = (mParentFragment == null) ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) mParentFragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);


        mToolbar.inflateMenu(R.menu.toolbar_medication_share_preview_menu);
        // The title comes from the preview decoded out of the fragment URI.
        mToolbar.setTitle(getPreview().mTitleResId);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppHelper.sendEditCloseCancelled(mCallback);
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_medication_share:
                        mAction = Action.SHARE;
                        // Both items follow the same path: when the permission is still missing,
                        // it is requested with code 2 and the download resumes in
                        // onRequestPermissionsResult; otherwise the download starts at once.
                        if (checkForStoragePermission()) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else {
                            startDownload();
                        }
                        return true;
                    case R.id.menu_medication_share_print:
                        mAction = Action.PRINT;

                        if (checkForStoragePermission()) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else {
                            startDownload();
                        }
                        return true;
                }

                return false;
            }
        });

        mSwipeRefreshLayout.setLocked(true);
        // The indicator starts out matching whether the sync service is currently syncing.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        WebSettings webSettings = mSharePreview.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The preview page is requested with the same user agent the app's HTTP executor uses.
        webSettings.setUserAgentString(HttpExecutor.getHttpUserAgent(getBaseActivity()));
        webSettings.setAppCacheEnabled(false);
        // With caching off, every load fetches the preview fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);

        mSharePreview.setInitialScale(100);
        mSharePreview.setWebViewClient(mShareWebViewClient);
        mSharePreview.setWebChromeClient(mShareWebViewChromeClient);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fetch starts only when the tracker holds none, which covers a view recreated while the
        // retained fragment's fetch is still running.
        if (!mTracker.containsTask(mPreviewFetchTask)) {
            ArrayList<Preview> previewList = new ArrayList<Preview>();
            // The fetch task gets a list holding just this fragment's preview.
            previewList.add(getPreview());
            mPreviewFetchTask = new MedicationSharePreviewsFetchTask(getBaseActivity(), mTracker, previewList, this);
            mSwipeRefreshLayout.setRefreshing(true);
            mPreviewFetchTask.executeParallel();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels whatever fetch or download is still tracked before the fragment goes away.
        mTracker.cancellAllInterrupt();
        super.onDestroy();
    }

    public final void startDownload() {
        // Returns silently when the fragment is detached, has no view, or cannot decode a preview.
        if (!(isAdded() && mView != null && getPreview() != null)) {
            return;
        }

        // Repeated taps while a download runs do not start a second one.
        if (!mTracker.containsTask(mDownloadDocumentTask)) {
            String title = getString(R.string.module_medication_share_downloading_file);
            mDownloadDocumentTask = new MedicationShareUtils.DownloadDocumentTask(getBaseActivity(), mTracker,
                    title, getPreview().getDocumentFileName(getActivity()), this);
            // The document comes from the preview's download URI, and its result arrives through
            // the callbacks below.
            mDownloadDocumentTask.executeParallel(Uri.parse(getPreview().mDownloadUri));
        }
    }

    // ******************************************************************************************
    // ACTION PROVIDER METHOD WITH CALLBACK
    // ******************************************************************************************

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        // This path sets the action and downloads directly, without the storage-permission check
        // the menu path makes.
        mAction = Action.SHARE;
        startDownload();
        return true;
    }

    // ******************************************************************************************
    // DOWNLOAD CALLBACKS
    // ******************************************************************************************

    @Override
    public void onDownloadDocumentFailed() {
        CareDroidToast.showText(getActivity(),
                R.string.module_medication_share_doc_error_not_available, CareDroidToast.Style.ALERT);
    }

    @Override
    public void onDownloadDocumentCancelled() {
        // A PRINT download gets its own cancel message, and any other action gets the share
        // wording.
        switch (mAction) {
            case PRINT:
                CareDroidToast.showText(getActivity(), R.string.module_medication_share_downloading_print_cancelled,
                        CareDroidToast.Style.INFO);
                break;
            case SHARE:
            default:
                CareDroidToast.showText(getActivity(), R.string.module_medication_share_downloading_share_cancelled,
                        CareDroidToast.Style.INFO);
                break;
        }
    }

    @Override
    public void onDownloadDocumentSucceed(File file) {
        switch (mAction) {
            case PRINT:
                // Printing receives the document's display name and the downloaded file's path as
                // a string.
                PlatformUtils.printDocument(getActivity(),
                        getPreview().getDocumentFileName(getActivity()), file.toString());
                trackFeatureShare("Print medication list", getPreview());

                break;
            case SHARE:
            default:

                // The file is exposed through a content URI, and the read-grant flag lets the app
                // the user picks open it. The intent carries no recipients, an empty subject, the
                // document name as text, and a PDF MIME type.
                Uri contentUri = PlatformUtils.getShareUri(getContext(), file);
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getPreview().getDocumentFileName(getActivity()));
                emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.setType("application/pdf");

                Intent chooserIntent = Intent.createChooser(emailIntent, getString(R.string.module_medication_share_dialog_title));
                startActivity(chooserIntent);
                trackFeatureShare("Share medication list", getPreview());

                break;
        }
    }

    @Override
    public void onPreviewAvailable(Preview preview) {
        mSwipeRefreshLayout.setRefreshing(false);
        // The preview's HTML is already base64 encoded, which is why "base64" is passed as the
        // encoding.
        mSharePreview.loadData(preview.getEncodedHtml(), "text/html", "base64");
    }

    @Override
    public void onPreviewFetchCompleted(int errorCode) {
        // Other error codes are left alone here, since the preview itself is delivered through
        // onPreviewAvailable. Failure also closes the screen through the callback.
        if (errorCode == 0) {
            // Fetch failed
            if (NetworkController.getInstance().isOnline())
                CareDroidToast.showText(getActivity(), R.string.error_something_went_wrong, CareDroidToast.Style.ALERT);
            else
                CareDroidToast.showText(getActivity(), R.string.error_check_internet, CareDroidToast.Style.ALERT);
            AppHelper.sendEditCloseCancelled(mCallback);
        }
    }

    // ************************************************************************************
    // STORAGE PERMISSION LOGICS
    // ************************************************************************************

    /**
     * Returns true when the storage permission for sharing still has to be requested
     */
    private Boolean checkForStoragePermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the menu requests, and an empty result array, as from an interrupted
        // request, is ignored.
        if (2 == requestCode && null != grantResults && grantResults.length > 0) {
            if (PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                startDownload();
            } else if (PackageManager.PERMISSION_DENIED == grantResults[0]) {
                CareDroidToast.showText(getActivity(), R.string.permission_denied, CareDroidToast.Style.ALERT);
            }

        }
    }

    // ******************************************************************************************
    // HELPER METHODS
    // ******************************************************************************************

    public final Preview getPreview() {
        // Decodes the first action parameter of the fragment URI only once; with no parameters it
        // returns null and tries again on the next call.
        if (mPreview == null) {
            List<String> parameters = ModuleUri.getActionParameters(getUri());
            if (parameters != null && parameters.size() > 0) {
                mPreview = Preview.fromActionParameters(parameters.get(0));
            }
        }
        return mPreview;
    }

    public final void trackFeatureShare(String action, Preview preview) {
        // Maps the document segment to an analytics label, so "print_list" gives "Medication list"
        // and an unlisted segment gives a null type.
        String type = TextUtils.equals(preview.mDocUrlSegment, "print_schedule")
                ? "Medication schedule"
                : TextUtils.equals(preview.mDocUrlSegment, "print_list")
                    ? "Medication list"
                    : TextUtils.equals(preview.mDocUrlSegment, "print_list_detail")
                        ? "Medication detailed listed"
                        : TextUtils.equals(preview.mDocUrlSegment, "print_wallet")
                            ? "Medication wallet card"
                            : null;

        Analytics analytics = Analytics.getInstance();
        JSONObject properties = new JSONObject();
        analytics.put(properties, "Name", "Export medications");
        analytics.put(properties, "Action", action);
        analytics.put(properties, "Type", type);
        // Logs a "Feature used" event carrying a fixed name, the given action and the derived
        // type.
        analytics.trackEvent("Feature used", properties);
    }
}
