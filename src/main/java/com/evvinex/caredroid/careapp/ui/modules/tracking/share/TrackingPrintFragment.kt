/*
 * Builds a printable and shareable report of one tracker's samples for the current person. On
 * creation it hides the preview and, once storage permission is granted, shows the time range
 * selector dialog; the chosen range becomes an event pushed through TrackerChartViewDelegate to
 * the presenter. View states from the presenter, both the LiveData state and the ephemeral flow,
 * arrive at onViewState. On SamplesLoaded it renders the sample text into the on-screen preview
 * and into a PrintedPdfDocument, which is written to the cache directory. Only then is the toolbar
 * shown, so its print and share actions run after csvPath, timeRangeText and the preview exist.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.transition.createShareDocumentIntent
import com.evvinex.caredroid.amalia.presenterProviderExt
import java.io.Serializable
import androidx.transition.hide
import androidx.transition.show
import androidx.transition.showAllowingStateLoss
import androidx.transition.toast
import butterknife.BindView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerChartViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewState
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.utils.DateUtils
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import org.joda.time.Period
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

/**
 * Serves as ModuleCallback for its own children, forwarding to the parent fragment, and as the
 * callback of the selector dialog it adds as a child fragment.
 */
class TrackingPrintFragment : BaseFragment(), ModuleCallback, TrackingPrintSelectorDialogFragment.Callback {

    companion object {

        val TAG: String = TrackingPrintFragment::class.java.canonicalName!!
        /**
         * Tag for the selector dialog in childFragmentManager, used both when permission is
         * already granted and when it is granted later.
         */
        val DIALOG_TAG: String = Authorities.createKeyConst(TAG, "selector")

        @JvmStatic
        fun newInstance(uri: Uri): TrackingPrintFragment {
            val fragment = TrackingPrintFragment()
            setupInstance(fragment, uri, false)
            return fragment
        }
    }

    @BindView(R.id.module_tracking_print_toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.module_tracking_print_scroll_view)
    lateinit var scrollView: ScrollView

    @BindView(R.id.module_tracking_print_container)
    lateinit var printContainer: LinearLayout

    @BindView(R.id.module_tracking_print_first_text)
    lateinit var printFirstText: TextView

    @BindView(R.id.module_tracking_print_heading)
    lateinit var heading: TextView

    /**
     * Throws if the uri has no entity id; the value is the TrackingRegistry key and the prefix of
     * the PDF file name.
     */
    override fun getTrackerType(): String =
        ModuleUri.getEntityIdString(uri)!!

    override fun getLayoutId(): Int = R.layout.fragment_module_tracking_print

    override fun loadModuleUriComponents(): Boolean = true

    override fun observeCurrentPerson(): Boolean = true

    /**
     * Evaluated on first use and throws if there is no parent fragment or it does not implement
     * ModuleCallback.
     */
    val moduleCallback: ModuleCallback by lazy {
        parentFragment as ModuleCallback
    }

    private val presenter: TrackingPrintPresenter by presenterProviderExt { TrackingPrintPresenter() }

    /**
     * Created in onCreateView and bound to the presenter there; range selections reach the
     * presenter as events pushed through it.
     */
    lateinit var delegate: TrackerChartViewDelegate

    /**
     * Label chosen in the selector dialog. It is lowercased in the subject, PDF header and
     * no-samples message, and sent unchanged as the analytics "Type".
     */
    var timeRangeText = ""
    /**
     * Ensures the PDF and preview pages are built once, even if SamplesLoaded is delivered again,
     * for example when the LiveData is observed anew.
     */
    var pdfCreated = false
    /**
     * Set in onCreateView as cacheDir/<type>_<datestamp>.pdf; the file itself is written only
     * after rendering finishes.
     */
    private lateinit var pdfPath: String
    lateinit var pdfName: String
    /**
     * Assigned from SamplesLoaded; the toolbar that reads it stays hidden until after that point.
     */
    lateinit var csvPath: String
    lateinit var trackerName: String
    lateinit var belovedName: String

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Throws on a null person; the heading also needs trackerName, which onCreateView sets.
     */
    override fun onCurrentPersonLoaded(person: Person?) {
        val contact = person!!.contact
        belovedName = contact.bestFitName
        heading.text = getString(R.string.module_tracking_print_heading, belovedName, trackerName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        delegate = TrackerChartViewDelegate(viewLifecycleOwner, view)
        // bind must come first because the check below needs the presenter's view lifecycle owner.
        presenter.bind(delegate)

        // Forward both the persistent and the ephemeral states to onViewState
        val owner = checkNotNull(presenter.viewLifecycleOwner) {
            "You must call bind() prior to propagating states as the view lifecycle owner is required."
        }
        // Persistent states come through LiveData; ephemeral ones come through a flow with nulls
        // dropped, collected in the presenter's view scope; both go to onViewState.
        presenter.viewStateLiveData.observe(owner, Observer { onViewState(it) })
        presenter.ephemeralStateFlow
            .filterNotNull()
            .onEach { onViewState(it) }
            .launchIn(presenter.viewScope)

        val type = this.getTrackerType()
        // Throws if no tracker is registered for this type.
        val tracker = TrackingRegistry.getInstance().getTracker(type)!!

        trackerName = getString((tracker.mNameResId))
        val timestamp = DateUtils.getDateStamp(LocalDate.now())

        // For example, type "weight" gives "weight_<stamp>", so the PDF is weight_<stamp>.pdf in
        // the cache directory.
        val file = type + "_" + timestamp
        val cachePath = requireContext().cacheDir.toString()
        pdfName = file + ".pdf"
        pdfPath = cachePath + "/" + pdfName;
        // Preview and toolbar stay hidden until the first PDF page has been rendered.
        printContainer.hide()
        toolbar.hide()

        toolbar.inflateMenu(R.menu.toolbar_tracking_print_preview_menu)
        toolbar.setNavigationOnClickListener { exit() }
        toolbar.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item ->
            val tracker = TrackingRegistry.getInstance().getTracker(type)!!
            val value = timeRangeText
            // Analytics properties passed along with either share intent.
            val property = hashMapOf<String, Serializable>(
                Pair("Tracker code", tracker.mAnalyticsCode),
                Pair("Type", value))

            val title = getString(R.string.module_medication_share_dialog_title)
            val subject = getString(R.string.module_tracking_print_subject,
                belovedName, trackerName, timeRangeText.lowercase(java.util.Locale.getDefault()))
            val text = getString(R.string.module_tracking_print_body)

            when (item.itemId) {
                // Logs a "Shared item" analytics event, then hands the cached PDF's name and path
                // to PlatformUtils.printDocument.
                R.id.menu_tracking_print_print -> {
                    val analyticsEvent = Analytics.builder()
                    analyticsEvent.mEvent.mTitle = "Shared item"
                    val analyticsProperty = AnalyticsProperty(analyticsEvent)
                    analyticsProperty.customProperty("Item", "Export tracking data")
                    analyticsProperty.customProperty("Shared with", "Print")
                    analyticsProperty.trackerType(tracker.mAnalyticsCode)
                    analyticsProperty.customProperty("Type", timeRangeText)
                    analyticsProperty.trackEvent()

                    PlatformUtils.printDocument(requireActivity(), pdfName, pdfPath)
                    return@OnMenuItemClickListener true
                }
                R.id.menu_tracking_print_share_csv -> {
                    // The CSV comes from the presenter and may be missing, in which case only a
                    // toast is shown.
                    if (File(csvPath).exists()) {
                        val requestId: String = Authorities.createItemId().toString()
                        // The content uri comes from PlatformUtils.getShareUri and must be
                        // non-null. The intent is not started here; it is wrapped in a
                        // start-activity module action for this person and passed to the parent.
                        val shareIntent = createShareDocumentIntent(
                            "text/csv",
                            PlatformUtils.getShareUri(requireContext(), csvPath)!!,
                            title,
                            subject,
                            text,
                            "Export tracking data",
                            requestId,
                            property
                        )
                        moduleCallback.onModuleActionAsked(ModuleUri.performActionStartActivity(shareIntent).forPerson(uri).build())
                    } else {
                        toast(textRes = R.string.module_tracking_print_csv_not_available)
                    }
                    return@OnMenuItemClickListener true
                }
                R.id.menu_tracking_print_share_pdf -> {
                    // Each share gets a fresh item id as its request id.
                    val requestId: String = Authorities.createItemId().toString()

                    val shareIntent = createShareDocumentIntent(
                        "application/pdf",
                        PlatformUtils.getShareUri(requireContext(), pdfPath)!!,
                        title,
                        subject,
                        text,
                        "Export tracking data",
                        requestId,
                        property
                    )

                    moduleCallback.onModuleActionAsked(ModuleUri.performActionStartActivity(shareIntent).forPerson(uri).build())
                    return@OnMenuItemClickListener true
                }
                else -> false
            }
        })

        // The selector dialog is shown only once write-storage permission is held; otherwise the
        // result arrives in the permission callbacks below.
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        val result = ContextCompat.checkSelfPermission(requireContext(), permission)

        if (result != PackageManager.PERMISSION_GRANTED) {
            // The same generated id is used as both the rationale and the request code before
            // requesting.
            val requestCode = Authorities.createItemId()
            permissionRationaleRequestCode = requestCode
            permissionRationale = 8
            permissionsRequestCode = requestCode
            requestPermissions(arrayOf(permission), requestCode)
        } else {
            // Permission is already held, so the selector is shown at once, allowing state loss.
            TrackingPrintSelectorDialogFragment().showAllowingStateLoss(childFragmentManager, DIALOG_TAG)
        }
        return view
    }

    /**
     * Reports a cancelled close of "tracking_print" for this person to the parent; every exit path
     * ends here.
     */
    fun exit() {
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).on("tracking_print").build())
    }

    ///////////////////////////////////////////////////////////////////////////
    // DELEGATE
    ///////////////////////////////////////////////////////////////////////////

    override fun onCancelClicked() {
        // Cancelling the selector leaves the whole screen.
        exit()
    }
    /**
     * Stores the label, shows a progress dialog that only SamplesLoaded hides, and maps a null
     * period to "all samples".
     */
    override fun onTimeRangeSelected(end: LocalDate, period: Period?, selectionText: String) {
        timeRangeText = selectionText
        showProgressDialog(false, R.string.fetching_data)
        if (period == null) {
            delegate.pushEvent(TrackingPrintViewEvent.AllSelected)
        } else {
            delegate.pushEvent(TrackingPrintViewEvent.TimePeriodSelected(end, period))
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // PDF
    ///////////////////////////////////////////////////////////////////////////

    private fun onViewState(viewState: ViewState) {
        // Any other state type is ignored; sync failures arrive as a TrackerViewerListViewState.
        when (viewState) {
            is TrackingPrintViewState.SamplesLoaded -> {
                hideProgressDialog()

                csvPath = viewState.csvPath
                val samples = viewState.samples

                // Posts the rendering 500 ms later on the current thread's looper and skips it if
                // ensureView() reports false.
                Handler().postDelayed( {
                    if (!ensureView()) {
                        return@postDelayed
                    }
                    if (!pdfCreated) {
                        pdfCreated = true
                        // The text starts with the header. A date heading line is added whenever a
                        // sample's formatted date differs from the previous sample's, so labels A,
                        // A, B give heading A before the first and B before the third. Each sample
                        // line is its date and time, followed by ", value unit" per measurement,
                        // sorted by unit (null first) then value.
                        val stringBuilder = StringBuilder()
                        stringBuilder.append(getString(R.string.module_tracking_print_preview_header,
                            belovedName, trackerName, timeRangeText.lowercase(java.util.Locale.getDefault()), DateUtils.formatMDY(LocalDate.now())))
                        var currentTimeText = ""
                        for (sample in samples) {
                            val dt = DateUtils.getDateTimeFromTimestamp(sample.timestamp)
                            val dashDateTimeText = dt.toLocalDate().toString(DateUtils.LONG_MONTH_YEAR_FORMAT)
                            if (currentTimeText != dashDateTimeText) {
                                currentTimeText = dashDateTimeText
                                stringBuilder.append("\n\n" + dashDateTimeText)
                            }
                            stringBuilder.append("\n\n" + dt.toString(DateUtils.FULL_DATE_FORMAT_WITH_TIME_HH_MM_A))

                            val trackingRegistry = TrackingRegistry.getInstance()
                            val tracker = trackingRegistry.getTracker(sample.type)!!
                            val measurements = tracker.mInfoProvider.getMeasurementInfo(resources, sample)

                            measurements
                                .sortedWith(compareBy(MeasurementInfo::mUnit, { it.mValue }))
                                .forEach { measurementInfo ->
                                    stringBuilder.append(", " + measurementInfo.mValue + " " + (measurementInfo.mUnit ?: ""))
                                }
                        }

                        // Measuring with 0 means UNSPECIFIED, giving the natural height of one
                        // text line and of the header container.
                        printFirstText.measure(0, 0)
                        printContainer.measure(0, 0)

                        // Margins are in mils, so each is one inch. On Letter (612×792 pt) the
                        // content area is 468×648 pt.
                        val margins = PrintAttributes.Margins(1000, 1000, 1000, 1000);
                        val attributes = PrintAttributes.Builder()
                            .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                            .setMinMargins(margins)
                            .build()

                        val currentData = stringBuilder.toString()
                        val document = PrintedPdfDocument(requireContext(), attributes)

                        // Converts the content area from points to pixels: at 420 dpi, 648 pt
                        // becomes 648×420/72 = 3780 px.
                        val height = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_PT, document.pageContentRect.height().toFloat(), resources.displayMetrics).toInt()
                        val width = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_PT, document.pageContentRect.width().toFloat(), resources.displayMetrics).toInt()

                        val lineHeight = printFirstText.measuredHeight
                        val lines = currentData.lines()

                        // Despite its name, this counts lines per page with ten lines of slack. A
                        // 3780 px page with 60 px lines gives 63−10 = 53. The first page also
                        // subtracts the header container: with a 600 px container, (3180/60)−10 =
                        // 43, capped at the number of lines.
                        val lettersPerPage = (height / lineHeight) - 10
                        val firstPageLines = min((height - printContainer.measuredHeight) / lineHeight - 10, lines.size)

                        val inflater = layoutInflater
                        val next = inflater.inflate(R.layout.list_item_tracking_print_page, null) as TextView
                        // The first chunk joins the preview under the header.
                        next.text = lines.subList(0, firstPageLines).joinToString("\n")

                        printContainer.addView(next)
                        printContainer.show()
                        toolbar.show()

                        // The scroll view is measured at the exact page width and free height,
                        // then laid out at page size. Drawing it makes the first PDF page match
                        // the on-screen preview.
                        scrollView.isDrawingCacheEnabled = true
                        scrollView.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                        scrollView.layout(0, 0, width, height)
                        scrollView.buildDrawingCache(true)

                        // One page size in pixels, with page number 0, is reused for every page.
                        val pageInfo = PdfDocument.PageInfo.Builder(width, height, 0).create()
                        val firstPage = document.startPage(pageInfo)
                        scrollView.draw(firstPage.canvas)
                        document.finishPage(firstPage)

                        // Later chunks are drawn alone, one per page, and also appended to the
                        // preview. With 150 lines, 43 on the first page and a step of 53, the
                        // pages cover 43–96, 96–149 and 149–150.
                        for (i in firstPageLines until lines.size step lettersPerPage) {

                            val toIndex = min(i + lettersPerPage, lines.size)
                            val inflater = layoutInflater
                            val nextText = inflater.inflate(R.layout.list_item_tracking_print_page, null) as TextView
                            nextText.text = lines.subList(i, toIndex).joinToString("\n")

                            printContainer.addView(nextText)
                            nextText.layout(0, 0, width, height)
                            val nextPage = document.startPage(pageInfo)
                            nextText.draw(nextPage.canvas)
                            document.finishPage(nextPage)
                        }
                        // Writes the finished document to pdfPath on the IO dispatcher and closes
                        // it there.
                        CoroutineScope(IO_POOL_DISPATCHER).launch {
                            val fileStream = FileOutputStream(pdfPath)
                            document.writeTo(fileStream)
                            document.close()
                        }
                    }
                }, 500)
            }

            is TrackingPrintViewState.NoSamplesFound -> {
                // Nothing in the chosen range, so the user is told and the screen exits.
                val text = getString(R.string.module_tracking_print_no_samples, trackerName, timeRangeText.lowercase(java.util.Locale.getDefault()))
                toastAndExit(text);
            }

            is TrackerViewerListViewState.SamplesSyncFailed -> {
                // The message depends on whether the device is online.
                if (NetworkController.getInstance().isOnline) {
                    toastAndExit(getString(R.string.error_something_went_wrong))
                } else {
                    toastAndExit(getString(R.string.error_check_internet))
                }
            }
        }
    }

    fun toastAndExit(text: String?) {
        // The toast is skipped when detached or when text is null, but the screen always exits.
        if (activity != null && text != null) {
            CareDroidToast.showText(activity, text, CareDroidToast.Style.ALERT, Toast.LENGTH_SHORT)
        }
        exit()
    }

    ///////////////////////////////////////////////////////////////////////////
    // MODULE CALLBACKS
    ///////////////////////////////////////////////////////////////////////////

    override fun onModuleActionAsked(uri: Uri) {
        // Actions asked by child fragments are passed straight to the parent.
        moduleCallback.onModuleActionAsked(uri)
    }

    ///////////////////////////////////////////////////////////////////////////
    // PERMISSIONS
    ///////////////////////////////////////////////////////////////////////////
    override fun onPermissionAccepted(requestCode: Int, permissions: Array<String>) {
        // Granted late: now show the selector that onCreateView could not.
        TrackingPrintSelectorDialogFragment().showAllowingStateLoss(childFragmentManager, DIALOG_TAG)
    }

    override fun onPermissionDenied(requestCode: Int, permissions: Array<String>) {
        // Without the permission nothing can be produced, so the screen exits.
        toast(textRes = R.string.permission_denied)
        exit();
    }

    override fun onPermissionPermanentlyDenied(requestCode: Int, permissions: Array<String>) {
        // Treated the same as an ordinary denial.
        toast(textRes = R.string.permission_denied)
        exit();
    }
}
