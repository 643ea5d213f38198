/*
 * Shows one person's medication list in a module screen, with an adherence progress card and a
 * medication scan status card above it. onCreate prepares the ORM query, list post-processor,
 * parent callback and card presenters. onCreateView then sets up the showcase hint, add button,
 * adapter and pull-to-refresh, and onViewCreated binds each card view delegate to its presenter.
 * The base collection fragment runs the loader from getLoader and hands results to onLoadFinished.
 * Every navigation request goes through mCallback, and sync events from an Otto bus drive the
 * refresh spinner.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import androidx.transition.makeDefaultViewerUri
import butterknife.BindView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.amalia.AmaliaBackPressInterceptor
import com.evvinex.caredroid.amalia.AmaliaModuleCallback
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.SimpleCardViewDelegate
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.State
import com.evvinex.caredroid.careapp.model.dao.MedicationDao
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressStatsViewDelegate
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalytics
import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationProgressIndicationViewDelegate
import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationScanStatusCardPresenter
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment
import com.evvinex.caredroid.careapp.ui.components.ComponentFloatingActionButton
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedReminder
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer
import com.evvinex.caredroid.careapp.ui.view.scrollable.RecyclerViewScrollableContainer
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView
import com.evvinex.caredroid.utils.ListProcessor
import com.j256.ormlite.stmt.PreparedQuery
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.recyclerview.AmaliaCommonEvent
import com.walmart.caredroid.R
import app.helpers.AppHelper
import java.sql.SQLException
import org.json.JSONObject

/**
 * The item type is nullable. The fragment passes itself to the adapter as click listener, so row
 * taps reach onClick, and it acts as ModuleCallback for nested modules.
 */
class MedicationsFragment : BaseProgressCollectionFragment<MedicationsAdapter.Item?>(), ModuleCallback, View.OnClickListener {
   /**
    * Starts as the fallback callback and is replaced in onCreate by the parent fragment when that
    * parent implements ModuleCallback.
    */
   @JvmField
   var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

   @BindView(R.id.fragment_module_medications_list)
   lateinit var mMedicationsList: RecyclerView
   /**
    * Created in onViewCreated over mAdherenceProgressCard, so it is null before the view exists.
    */
   @JvmField
   var mAdherenceProgressCardDelegate: SimpleCardViewDelegate? = null

   @JvmField
   @BindView(R.id.fragment_module_medication_adherence_progress_card)
   var mAdherenceProgressCard: FrameLayout? = null
   /**
    * Assigned in onCreate, which runs before onViewCreated binds it to its delegate.
    */
   lateinit var mAdherenceProgressCardPresenter: AdherenceProgressCardPresenter
   
   @JvmField
   var mMedicationScanStatusCardDelegate: SimpleCardViewDelegate? = null

   @JvmField
   @BindView(R.id.fragment_module_medication_medication_scan_status_card)
   var mMedicationScanStatusCard: FrameLayout? = null
   lateinit var mMedicationScanStatusCardPresenter: MedicationScanStatusCardPresenter

   @JvmField
   @BindView(R.id.fragment_module_medications_fab)
   var mFloatingActionButton: ComponentFloatingActionButton? = null

   @JvmField
   @BindView(R.id.fragment_module_medications_no_content)
   var mNoContent: ViewGroup? = null

   @JvmField
   @BindView(R.id.fragment_module_medications_swipe_layout)
   var mSwipeRefreshLayout: SwipeRefreshLayoutExt? = null

   /**
    * Built in onCreate and read by getLoader, so the loader must not be created before onCreate.
    */
   lateinit var mMedicationsQuery: PreparedQuery<Medication?>
   @JvmField
   var mSelectedPerson: Person? = null
   lateinit var mMedicationsAdapter: MedicationsAdapter
   /**
    * Turns loaded medications into adapter items, and its mMedScannerActive flag picks what the
    * add button opens.
    */
   lateinit var mMedicationsPostProcessor: MedicationsAdapter.MedicationsPostProcessor
   @JvmField
   val mRecyclerViewScrollableContainer = RecyclerViewScrollableContainer()
   lateinit var mLayoutManager: RecyclerView.LayoutManager
   @JvmField
   var mShowcaseView: ShowcaseView? = null
   /**
    * Null when AppHelper has no settings for "medications", and a null value makes the add button
    * always open the manual form.
    */
   @JvmField
   var mSettings: MedicationLocalSettings? = null
   override fun getLayoutId(): Int {
      return R.layout.fragment_module_medications
   }

   /**
    * Each card gets the same wiring. A delegate is created on the card's container and given the
    * nearest module callback and uri if it takes them. It is registered as a back-press
    * interceptor if it is one. Its view events are routed to handleCardEvent, it is bound to its
    * presenter, and presenter states then toggle the container's visibility.
    */
   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)

      mAdherenceProgressCardDelegate = AdherenceProgressStatsViewDelegate(
         viewLifecycleOwner,
         mAdherenceProgressCard!!
      )
      // The delegate was just assigned, so this block always runs, and the type checks decide
      // which extra roles it takes on.
      mAdherenceProgressCardDelegate?.also { 
         if (it is AmaliaModuleCallback) {
            it.moduleCallback = this.findClosestModuleCallback()
            it.uri = this.findUri()
         }
         if (it is AmaliaBackPressInterceptor) {
            backPressInterceptorsCache.add(it)
         }
      }
      mAdherenceProgressCardDelegate!!.propagateEventsTo { event -> handleCardEvent(mAdherenceProgressCardPresenter, event) }
      mAdherenceProgressCardPresenter.bind(mAdherenceProgressCardDelegate!!)
      // Display states show the container and dismiss states set it to GONE so it takes no space.
      // Any other state leaves visibility as it was.
      mAdherenceProgressCardPresenter.propagateStatesTo {
         when (it) {
            is CardViewItemState.DisplayCard,
            is CardViewItemState.DisplayCards -> {
               mAdherenceProgressCard!!.visibility = View.VISIBLE
            }
            is CardViewItemState.DismissCard,
            is CardViewItemState.DismissCards -> {
               mAdherenceProgressCard!!.visibility = View.GONE
            }
         }
      }
      
      // Same wiring as the adherence card, for the scan status card.
      mMedicationScanStatusCardDelegate = MedicationProgressIndicationViewDelegate(
         viewLifecycleOwner,
         mMedicationScanStatusCard!!
      )
      mMedicationScanStatusCardDelegate?.also {
         if (it is AmaliaModuleCallback) {
            it.moduleCallback = this.findClosestModuleCallback()
            it.uri = this.findUri()
         }
         if (it is AmaliaBackPressInterceptor) {
            backPressInterceptorsCache.add(it)
         }
      }
      mMedicationScanStatusCardDelegate!!.propagateEventsTo { event -> handleCardEvent(mMedicationScanStatusCardPresenter, event) }
      mMedicationScanStatusCardPresenter.bind(mMedicationScanStatusCardDelegate!!)
      mMedicationScanStatusCardPresenter.propagateStatesTo {
         when (it) {
            is CardViewItemState.DisplayCard,
            is CardViewItemState.DisplayCards -> {
               mMedicationScanStatusCard!!.visibility = View.VISIBLE
            }
            is CardViewItemState.DismissCard,
            is CardViewItemState.DismissCards -> {
               mMedicationScanStatusCard!!.visibility = View.GONE
            }
         }
      }
   }

   /**
    * Starts the base uri loader and stores the person id taken from the uri in the base field
    * mWaitForLoadCollectionForPersonId.
    */
   override fun onActivityCreated(savedInstanceState: Bundle?) {
      super.onActivityCreated(savedInstanceState)
      mUriLoader.start()
      mWaitForLoadCollectionForPersonId = ModuleUri.getPersonId(uri)
   }

   /**
    * mSelectedPerson is read only by onTapConfirmOperationEvent, which skips syncing while it is
    * still null.
    */
   override fun onCurrentPersonLoaded(person: Person?) {
      mSelectedPerson = person
   }

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      // The @BindView fields dereferenced with !! below must already be bound once this super call
      // returns.
      val view = super.onCreateView(inflater, container, savedInstanceState)

      // The hint targets the add button, appears after the medium animation delay and is shown
      // once per key. The key comes from SHOWCASE_SINGLE_SHOT_ID_PREFIX used as a format template
      // with the person id from the uri.
      val builder = ShowcaseView.Builder(activity)
      builder.setTarget(mFloatingActionButton)
      builder.mShowcaseView.setDelay(ViewUtils.getMediumAnimTime(activity).toLong())
      builder.singleShot(String.format(SHOWCASE_SINGLE_SHOT_ID_PREFIX, ModuleUri.getPersonId(uri)))
      builder.mShowcaseView.setContentText(R.string.module_medication_list_showcase)

      mShowcaseView = builder.build()
      mFloatingActionButton!!.setOnClickListener {
         // Opens the manual add form when settings are missing, when the "typeItManually"
         // preference is true or when the scanner is not active. Otherwise it opens the camera
         // scanner. For example, with settings present, the preference false and the scanner
         // active, the camera branch runs.
         if (mSettings == null || mSettings!!.mPreferences.getBoolean("typeItManually", false) || !mMedicationsPostProcessor.mMedScannerActive) {
            Analytics.getInstance().trackItemInitialized("Medication", "Plus Button", "Medications", "Form")
            val actionUri = ModuleUri.performActionAdd()
            // Keeps the source from the incoming uri and uses "Medication" only when that source
            // is empty.
            actionUri.withSource(if (!TextUtils.isEmpty(ModuleUri.getSource(uri))) ModuleUri.getSource(uri) else "Medication")
            mCallback.onModuleActionAsked(actionUri.forPerson(uri).on("medications").build())
         } else {
            Analytics.getInstance().trackItemInitialized("Medication", "Plus Button", "Medications", "Camera")
            val actionUri = ModuleUri.performActionScanMedication()
            actionUri.withSource(if (!TextUtils.isEmpty(ModuleUri.getSource(uri))) ModuleUri.getSource(uri) else "Medication")
            mCallback.onModuleActionAsked(actionUri.forPerson(uri).on("medications").build())
         }
         // Hides the hint after either action so it does not stay over the next screen.
         mShowcaseView!!.hide()
      }
      mLayoutManager = LinearLayoutManager(context)
      // Passing this as the last argument makes the fragment the adapter's click handler, so row
      // and header-link taps arrive in onClick.
      mMedicationsAdapter = MedicationsAdapter(
         this.requireContext(),
         uri,
         mLayoutManager,
         this
      )
      mMedicationsList.setLayoutManager(mLayoutManager)
      // The container wraps the list and is what getScrollableContainer hands to the base class.
      mRecyclerViewScrollableContainer.mScrollableView = mMedicationsList
      // Shows the spinner at once if a sync is already running, and pulling down starts a new
      // sync.
      mSwipeRefreshLayout!!.setRefreshing(SyncService.isSyncing())
      mSwipeRefreshLayout!!.setOnRefreshListener { sync() }

      Analytics.getInstance().incrementProperty("Medication list viewed", 1.0)
      Analytics.getInstance().showNotification(activity)

      return view
   }

   override fun getAdapter(): AdapterExt<List<MedicationsAdapter.Item?>> {
      return mMedicationsAdapter as AdapterExt<List<MedicationsAdapter.Item?>>
   }

   override fun getCollectionFromResult(result: LoaderResult<*>): List<MedicationsAdapter.Item> {
      // The post-processed payload is the item list built by mMedicationsPostProcessor. The cast
      // is unchecked.
      return result.mPostProcessResult as List<MedicationsAdapter.Item>
   }

   override fun getLoader(pId: Int, pArgs: Bundle?): Loader<*> {
      // A session list loader over the person's medication query, with each result passed through
      // mMedicationsPostProcessor.
      return Content.get().getBaseDao(Medication::class.java).getSessionListLoader(activity, mMedicationsQuery, true, mMedicationsPostProcessor, SessionController.getInstance())
   }

   override fun getLoaderId(): Int {
      return MEDICATIONS_LOADER_ID
   }

   override fun getContentType(): Int {
      return 2
   }

   override fun getScrollableContainer(): BaseScrollableContainer<*, *> {
      return mRecyclerViewScrollableContainer
   }

   override fun loadModuleUriComponents(): Boolean {
      return true
   }

   override fun observeCurrentPerson(): Boolean {
      return true
   }

   /**
    * Builds the query before the loader needs it. It selects rows whose person_local_id equals the
    * uri's person id and is_deleted is false, ordered by name with localized collation, ascending.
    */
   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      mSettings = AppHelper.moduleSettingsFor("medications") as MedicationLocalSettings?
      mMedicationsQuery = try {
         (mContent!!.getBaseDao(Medication::class.java)!! as MedicationDao).queryBuilder().orderByRaw(String.format("%s COLLATE LOCALIZED ASC", "name")).where().eq("person_local_id", ModuleUri.getPersonId(uri)).and().eq("is_deleted", false).prepare()
      } catch (pE: SQLException) {
         // An SQLException becomes unchecked, so fragment creation fails instead of leaving
         // mMedicationsQuery uninitialized for getLoader.
         throw RuntimeException(pE)
      }
      // The provider given here removes reminders marked deleted before items are built.
      mMedicationsPostProcessor = MedicationsAdapter.MedicationsPostProcessor(
         activity,
         ModuleUri.getPersonId(uri),
         ExpandedMedicationReminderProvider()
      )
      // A null parent, or one that does not implement ModuleCallback, falls back to
      // ModuleCallback.Fallback.
      mCallback = (parentFragment as? ModuleCallback) ?: ModuleCallback.Fallback.INSTANCE
      // The presenters must exist before onViewCreated, which binds them and subscribes to their
      // states.
      mAdherenceProgressCardPresenter = provideAdherenceProgressCardPresenter(this).value
      mMedicationScanStatusCardPresenter = provideMedicationScanStatusCardPresenter(this).value
   }

   /**
    * Runs after the base class has handled the result, so mCollectionCount and the adapter items
    * reflect the new load.
    */
   override fun onLoadFinished(pLoader: Loader<LoaderResult<*>>, pResult: LoaderResult<*>) {
      super.onLoadFinished(pLoader, pResult)
      val screenView: String
      if (mCollectionCount != 0) {
         mNoContent!!.visibility = View.GONE
         var hasActive = false
         // Only the first MedicationItem is checked because the loop breaks there. For items
         // [header, inactive med, active med], hasActive ends false and the view is tagged
         // "Medications inactive".
         for (item in mMedicationsAdapter.mItems) {
            if (item is MedicationsAdapter.MedicationItem) {
               val medication = item.mMedicationExpandedReminder.mParent
               hasActive = medication.isActive
               if (hasActive) {
                  // An active first medication makes the parent also open its default viewer
                  // screen.
                  mCallback.onModuleActionAsked(makeDefaultViewerUri(uri!!, medication.localId))
               }
               break
            }
         }
         screenView = if (hasActive) "Medications" else "Medications inactive"
      } else {
         mNoContent!!.visibility = View.VISIBLE
         // An empty list shows the no-content view and the add-button hint.
         mShowcaseView!!.show()
         screenView = "Zero state static"
      }

      val data = JSONObject()
      Analytics.getInstance().put(data, "View", screenView)
      // Reports which of the three screen states was shown, along with whether the uri targets
      // everyone.
      Analytics.getInstance().trackModuleViewed("Medication", ModuleUri.isEveryone(uri), data)
   }

   /**
    * Requests from nested modules are passed on unchanged to the parent callback.
    */
   override fun onModuleActionAsked(moduleUri: Uri?) {
      mCallback.onModuleActionAsked(moduleUri)
   }

   override fun onBackButtonPressed(): Boolean {
      // The back press is consumed only when a showcase exists and hide returns true.
      return mShowcaseView?.hide() == true
   }

   @Subscribe
   override fun onSyncChanged(pEvent: SyncEvent) {
      // A failed sync or a removed entity always stops the spinner.
      if (!pEvent.isSuccess || pEvent.mIsEntityGone) {
         mSwipeRefreshLayout!!.isRefreshing = false
         return
      }
      val progress = pEvent.mProgress
      // Progress 0 starts the spinner and 100 stops it. Values in between, such as 50, leave it
      // unchanged.
      if (progress == 0) {
         mSwipeRefreshLayout!!.isRefreshing = true
      } else if (progress == 100) {
         mSwipeRefreshLayout!!.isRefreshing = false
      }
   }

   @Subscribe
   fun onSyncMedicationsChanged(pEvent: MedicationsSyncEvent) {
      // Medication sync results are handled by the base collection logic.
      onSyncCollectionChange(pEvent.mLocalId, pEvent.mResult, pEvent.mProgress)
   }

   @Subscribe
   fun onTapConfirmOperationEvent(pEvent: ContentOperationEvent?) {
      // Syncs only after a successful operation with the confirm-update loader id, and only once
      // the current person has loaded.
      if (pEvent != null && pEvent.isSuccess && pEvent.mLoaderId == MedicationUtils.MEDICATION_CONFIRM_UPDATE_ID.toLong() && mSelectedPerson != null) {
         sync()
      }
   }

   /**
    * Root-row taps carry an ExpandedReminder tag and open the viewer for its parent medication.
    * Header-link taps carry a Uri tag and open it as a CI uri for the person. Null tags and other
    * view ids do nothing.
    */
   override fun onClick(pView: View) {
      val viewId = pView.id
      if (viewId == R.id.list_item_medication_root) {
         val value = pView.getTag(R.id.list_item_value) as ExpandedReminder<*>?
         if (value != null && value.mParent != null) {
            val medication = value.mParent as Medication
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(uri).on("medications").withId(medication.localId).build())
         }
      } else if (viewId == R.id.list_item_medication_header_link) {
         val url = pView.getTag(R.id.list_item_value) as Uri?
         if (url != null) {
            mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(url.toString()).forPerson(uri).build())
         }
      }
   }

   /**
    * Supplies a medication's reminders to the post-processor, leaving out those whose edition
    * operation is DELETED.
    */
   class ExpandedMedicationReminderProvider : ExpandedReminder.ReminderProvider<Medication> {
      override fun getReminders(pParent: Medication?): List<*> {
         val processor = ListProcessor.on((pParent as Medication).reminders)
         processor.filter(ListProcessor.ListFilter<MedicationReminder> { pValue ->
            val operation = pValue.edition.operation
            operation != State.Operation.DELETED
         })
         return processor.asList()
      }
   }

   companion object {
      @JvmField
      val TAG = MedicationsFragment::class.java.canonicalName
      @JvmField
      val MEDICATIONS_LOADER_ID = Authorities.createLoaderId(TAG, "medications.loader.id")

      @JvmField
      val SHOWCASE_SINGLE_SHOT_ID_PREFIX = Authorities.createTokenConst(TAG, "showcasePlusButton.%d")


      @JvmStatic
      fun newInstance(uri: Uri?): MedicationsFragment {
         val fragment = MedicationsFragment()
         BaseFragment.setupInstance(fragment, uri, false)
         return fragment
      }

      /**
       * Method to handle card view events for analytics.
       *
       * @param presenter Presenter that receive events.
       * @param event     Single view event.
       */
      @JvmStatic
      fun handleCardEvent(presenter: BaseCareDroidPresenter, event: ViewEvent) {
         // Handle data bound actions events.
         if (event is CardViewItemEvent) {
            (presenter as CardConfigAnalytics).onCardConfigAction(0, event)
         }

         // Handle item detection.
         if (event is AmaliaCommonEvent.NewVisibleItemsDetected) {
            // Each newly visible item that is a CardConfig is reported as appeared at index 0, and
            // other items are skipped.
            for (item in event.visibleItems) {
               // Both card presenters passed to this method must implement CardConfigAnalytics,
               // because of the casts here and above.
               if (item !is CardConfig) {
                  continue
               }
               (presenter as CardConfigAnalytics).onCardConfigDidAppear(0, item)
            }
         }
      }
   }
}
