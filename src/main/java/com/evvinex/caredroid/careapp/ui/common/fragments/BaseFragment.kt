package com.evvinex.caredroid.careapp.ui.common.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompatApi21
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer

import butterknife.ButterKnife
import butterknife.Unbinder

import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.amalia.AmaliaBackPressDelegator
import com.evvinex.caredroid.amalia.AmaliaBackPressInterceptorsCache
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.controller.ApplicationController
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionRationaleDialogFragment
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionUtil
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.UriProvider
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R

/**
 * Base fragment handling the fragment uri and its loading, dialogs, permissions and sync.
 */
abstract class BaseFragment : Fragment(), ModuleUri.UriLoader.Callback, UriProvider,
        AmaliaBackPressDelegator {

    open fun getLayoutId(): Int = 0

    open fun getScrollableContainer(): BaseScrollableContainer<*, *>? = null

    @JvmField var mContent: Content? = null
    @JvmField var mCardsWrapper: CardsWrapper? = null
    var mUnbinder: Unbinder? = null
    var mProgressDialog: ProgressDialog? = null
    var mConfirmationDialog: AlertDialog? = null

    open val segmentPeoplePostProcessor: PersonPostProcessor
        get() = PersonPostProcessor()

    var permissionsRequestCode: Int = 0
    var permissionRationale: Int = 0
    var permissionRationaleRequestCode: Int = 0

    open fun provideAppToolbar(): AppToolbar? {
        return null
    }

    override fun getSegmentPostProcessor(segment: String): LoaderResult.PostLoaderProcessor<*>? {
        // These segment names must match the ones passed to the UriLoader in onCreate. Only
        // "people" has a processor that can be overridden.
        return if ("people" == segment) {
            segmentPeoplePostProcessor
        } else if ("userId" == segment) {
            PersonPostProcessor()
        } else {
            null
        }
    }

    /**
     * Define if the fragment should be able to observe the current person or not.
     *
     * By default the fragment is not notified about the current person.
     */
    open fun observeCurrentPerson(): Boolean {
        return false
    }

    /**
     * Called with the current person when [observeCurrentPerson] returns true.
     */
    open fun onCurrentPersonLoaded(person: Person?) {}

    /**
     * Define if the loader must load the module uri components.
     */
    open fun loadModuleUriComponents(): Boolean {
        return false
    }

    /**
     * Define if the current fragment supports offline mode.
     */
    open fun offlineModeSupported(uri: Uri): Boolean {
        return true
    }

    open fun onConfirmationDialogOK() {}

    open fun onBackButtonPressed(): Boolean {
        return false
    }

    open fun onAppForegrounded() {

    }

    open fun onAppBackgrounded() {

    }

    /**
     * Callback invoked when the user allows a set of permissions.
     *
     * @param requestCode the request code coming from
     * [Fragment.requestPermissions]
     * @param permissions the content of permissions coming from
     * [Fragment.requestPermissions]
     */
    open fun onPermissionAccepted(requestCode: Int, permissions: Array<String>) {}

    /**
     * Callback invoked when the user denies a set of permissions.
     *
     * @param requestCode the request code coming from
     * [Fragment.requestPermissions]
     * @param permissions the content of permissions coming from
     * [Fragment.requestPermissions]
     */
    open fun onPermissionDenied(requestCode: Int, permissions: Array<String>) {}

    /**
     * Callback invoked when all the permissions are permanently denied by the user.
     * This is useful to tell the user how to update his/her preference as there will be no
     * permission request dialog anymore.
     *
     * @param requestCode the request code coming from
     * [Fragment.requestPermissions]
     * @param permissions the content of permissions coming from
     * [Fragment.requestPermissions]
     */
    open fun onPermissionPermanentlyDenied(requestCode: Int, permissions: Array<String>) {}

    @Deprecated("")
    open fun onSegmentPeopleLoaded(person: Person) {}

    open fun onSegmentUserLoaded(person: Person) {}

    override fun onSegmentsLoaded() {}

    override fun onSegmentLoaded(segment: String, model: BaseModel) {
        if ("people" == segment) {
            // The cast assumes that the loader always delivers a Person for these two segments.
            // Any other model type would throw a ClassCastException here.
            onSegmentPeopleLoaded(model as Person)
        } else if ("userId" == segment) {
            onSegmentUserLoaded(model as Person)
        }
    }

    open fun setDefaultAppToolbarOptions(toolbar: AppToolbar?) {
        toolbar?.let {

            // The uri is read into a local once, so setUri and the module lookup both see the same
            // value.
            val uri = uri

            // The current uri is set
            toolbar.uri = uri!!

            // Set the default AppToolbar header text according to the current uri
            val moduleConfig = ModulesProvider.getInstance()[uri]
            // This throws if ModulesProvider has no configuration for the current uri. Every
            // fragment that supplies a toolbar must therefore be set up with a uri that a module
            // knows.
            toolbar.titleText = moduleConfig!!.title

            // Setup the current toolbar AppToolbarPresenter
            val lifecycleOwner = mViewLifecycleOwner
            // The presenter is bound to the view lifecycle owner, not to the fragment, so its
            // observers stop when the view is destroyed while the fragment itself lives on.
            toolbar.onPresenterShouldBind(lifecycleOwner)
        }
    }

    open fun createBottomPaddingView(): View {
        val bottomPaddingViewHeight = resources.getDimension(
                R.dimen.quick_return_bottom_view_height).toInt()
        val bottomPaddingView = View(baseActivity)
        bottomPaddingView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomPaddingViewHeight)
        return bottomPaddingView
    }

    open fun createTopPaddingView(): View {
        val topPaddingViewHeight = resources.getDimension(
                R.dimen.quick_return_top_view_height).toInt()
        val topPaddingView = View(baseActivity)
        topPaddingView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topPaddingViewHeight)
        return topPaddingView
    }

    /**
     * The uri which composes fragment's arguments.
     */
    override fun getUri(): Uri? {
            val arguments = arguments
            // When the arguments are missing, Uri.EMPTY is returned. A null is returned only when
            // the arguments exist but hold no fragment uri, so callers that use !! on this value
            // can still fail.
            return if (arguments != null) arguments.getParcelable<Uri>(KEY_FRAGMENT_URI_ARG) else Uri.EMPTY
        }

    /**
     * The loader which will be used in order to load all fragment data.
     */
    lateinit var mUriLoader: ModuleUri.UriLoader

    /** Flag indicating whether the current fragment is paused or not. */
    @JvmField var mIsPaused = false

    /** The fragment hosting this one, or null for a fragment added to an activity; set on attach. */
    @JvmField
    var mParentFragment: Fragment? = null

    /** The fragment's view, as [getView] gives it: set once created, null once destroyed. */
    @JvmField
    var mView: View? = null

    /** The fragment manager this fragment is added to; set on attach. */
    @JvmField
    var mFragmentManager: FragmentManager? = null

    /**
     * The lifecycle registry which may be used to listen to current fragment state.
     */
    @JvmField var mLifecycleRegistry = LifecycleRegistry(this)

    /** Lifecycle owner following the fragment's view. */
    val mViewLifecycleOwner = ViewLifecycleOwner()

    val mPersonObserver = Observer<Person> {
        onCurrentPersonLoaded(it)
    }

    override val backPressInterceptorsCache = AmaliaBackPressInterceptorsCache(mViewLifecycleOwner)

    val baseActivity: BaseActivity?
        get() = activity as BaseActivity?

    val sourceUri: Uri
        get() = ModuleUri.getModuleSourceUri(uri)


    //--------------------------------
    // Public methods
    //--------------------------------

    /**
     * Ensure fragment's LifeCycle state.
     *
     * @return true if [activity][.getActivity] and [view][.getView] are available.
     */
    open fun ensureView(): Boolean {
        return activity != null && view != null && isAdded
    }

    /**
     * Show a progress dialog.
     *
     * @param cancelable
     * True to enable cancellation; false otherwise.
     * @param message
     * [String] representing the progress dialog message.
     */
    open fun showProgressDialog(cancelable: Boolean, message: String) {
        // When a progress dialog is already showing, this call does nothing. It does not update
        // the message or the cancelable flag, and hideProgressDialog must be called before a new
        // dialog can show.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity).apply {
                setCancelable(cancelable)
                setMessage(message)
                show()
            }

        }
    }

    /**
     * Show a progress dialog
     *
     * @param cancelable
     * True to enable cancellation; false otherwise.
     * @param resId
     * [String] resource identifier representing the progress
     * dialog message.
     */
    open fun showProgressDialog(cancelable: Boolean, @StringRes resId: Int) {
        showProgressDialog(cancelable, resources.getString(resId))
    }

    /**
     * Hide the currently visible progress dialog.
     */
    open fun hideProgressDialog() {
        // Calling this twice, or when no dialog is showing, does nothing.
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
            mProgressDialog = null
        }
    }

    /**
     * This method should be override if any dialog should inform the user before performing any
     * action. The default implementation shows a modal dialog with a title and a message.
     *
     * @param title The confirmation dialog title
     * @param message The confirmation dialog message
     */
    open fun showConfirmationDialog(title: String?, message: String) {
        // Each call builds a new dialog and replaces the field, so an earlier dialog that is still
        // showing is no longer dismissed in onDestroyView.
        mConfirmationDialog = ComponentAlertDialogBuilder(activity!!).run {
            setTitle(title)
            setMessage(message)
            setPositiveButton(getString(android.R.string.ok)) { _, _ -> onConfirmationDialogOK() }
            setNegativeButton(getString(android.R.string.cancel)) { _, _ -> }

            show()
        }
    }

    /**
     * Start an action mode.
     *
     * @param callback Callback that will manage lifecycle events for this context mode.
     */
    open fun startActionMode(callback: ActionMode.Callback) {
        // This throws when the fragment is not attached to a BaseActivity.
        val baseActivity = baseActivity!!
        baseActivity.mActionMode = baseActivity.delegate.startSupportActionMode(callback)
    }

    /**
     * Run the synchronization process for all our present [module][ModulesProvider] segments,
     * if any.
     */
    open fun sync() {
        // When no module configuration exists for the uri, nothing is synced.
        ModulesProvider.getInstance()[uri]?.run {
            sync(*syncContentTypes)
        }
    }

    /**
     * Run the synchronization process for the current uri, if it is a module uri.
     *
     * @param type the content type to sync
     *
     * @param argument the [SyncParameters.Argument] of the content to sync
     */
    open fun sync(type: Int, argument: SyncParameters.Argument) {
        if (ModuleUri.isModuleUri(uri)) {
            if (ModuleUri.isPeopleUri(uri)) {
                UiUtils.sync(context, ModuleUri.getPersonId(uri), type, argument)
            } else {
                UiUtils.sync(context, argument, type)
            }
        }
    }

    /**
     * Run synchronization for current [Uri] based on given content types.
     *
     * @param contentTypes an array of content types id
     */
    open fun sync(vararg contentTypes: Int?) {
        // When the uri is not a module uri, nothing is synced. People uris sync only for the
        // person they identify.
        if (ModuleUri.isModuleUri(uri) && contentTypes != null) {
            if (ModuleUri.isPeopleUri(uri)) {
                UiUtils.sync(context, ModuleUri.getPersonId(uri), *contentTypes)
            } else {
                UiUtils.syncWithContentType(context, *contentTypes)
            }
        }
    }

    /**
     * Dispatch the back press to the interceptors first, then to [onBackButtonPressed].
     *
     * @return true if the back press was handled.
     */
    open fun onPropagateBackButtonPressed(): Boolean {
        // Interceptors are asked in cache order, and the first one that returns true consumes the
        // back press. onBackButtonPressed runs only when none of them does.
        val iterator = backPressInterceptorsCache.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().onBackButtonPressed()) {
                return true
            }
        }
        return onBackButtonPressed()
    }

    //--------------------------------
    // Callbacks
    //--------------------------------

    @CallSuper
    override fun onAttach(context: Context) {
        // Registration on the bus happens before super.onAttach and is undone in onDetach, so sync
        // events arrive for the whole time the fragment is attached, even when it has no view.
        EventProvider.BUS.register(this)
        mContent = Content.get()
        mCardsWrapper = CardsWrapper(context, childFragmentManager, javaClass)
        super.onAttach(context)
        mParentFragment = parentFragment
        mFragmentManager = parentFragmentManager
    }

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // mUriLoader is created in onCreate. This runs after onCreate, so the lateinit is always
        // initialised by now.
        mUriLoader.start()
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        mLifecycleRegistry.setCurrentState(Lifecycle.State.STARTED)
        // The view lifecycle owner is driven by hand, in step with the fragment callbacks.
        // Anything observing it, such as the person LiveData or the toolbar presenter, becomes
        // active at START and stops at STOP.
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // The foreground callback fires only when the application as a whole came back to the
        // foreground, not on every start of the fragment.
        if (ApplicationController.getInstance().hasTransitionedToForeground()) {
            onAppForegrounded()
        }
    }

    @CallSuper
    override fun onResume() {
        mIsPaused = false
        mLifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED)
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        super.onResume()
    }

    @CallSuper
    override fun onPause() {
        mIsPaused = true
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        // The background callback fires only when the whole application was backgrounded, not for
        // a plain fragment stop.
        if (ApplicationController.getInstance().isBackgrounded()) {
            onAppBackgrounded()
        }
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // When a saved state is present, restoreState runs before the loader is built, so
        // subclasses can restore fields that loadModuleUriComponents or uri depend on.
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { restoreState(it) }

        mLifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED)

        // Create the loader
        mUriLoader = ModuleUri.UriLoader(this, uri, this, loadModuleUriComponents(),
                "people", "userId")
    }

    open fun restoreState(savedInstanceState: Bundle) {
    }

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        var view: View? = null
        // Check the layout resource identifier validity.
        if (getLayoutId() != 0) {
            // Set the view content.
            view = CareDroidTheme.from(activity).inflate(getLayoutId(), container, false)

            // Bind using ButterKnife.
            mUnbinder = ButterKnife.bind(this@BaseFragment, view!!)
        }
        mView = view

        return view
    }

    private fun showPermissionRationaleDialog(rationale: Int, requestCode: Int, permissions: Array<String>) {
        // Ask for allowing the permission by the user
        PermissionRationaleDialogFragment().apply {
            arguments = Bundle().apply {
                putInt(PermissionRationaleDialogFragment.KEY_RATIONALE_TYPE, rationale)
                putParcelable(PermissionRationaleDialogFragment.KEY_URI, this@BaseFragment.uri)
            }
            mCallback = object : PermissionRationaleDialogFragment.Listener {
                override fun onPermissionRationaleAccepted(moduleUri: Uri) {
                    // Both codes are set before the request is repeated. The result then passes
                    // the permissionsRequestCode check in onRequestPermissionsResult, and a
                    // further denial can still reach the rationale branch once.
                    this@BaseFragment.permissionRationaleRequestCode = requestCode
                    this@BaseFragment.permissionsRequestCode = requestCode
                    this@BaseFragment.requestPermissions(permissions, requestCode)
                }

                override fun onPermissionRationaleDenied(moduleUri: Uri) {
                    this@BaseFragment.onPermissionDenied(requestCode, permissions)
                }
            }
        }.show(childFragmentManager)

    }

    /**
     * Only the request code saved in permissionsRequestCode is handled here, so a request made
     * through requestPermissions without first setting that field is ignored by this method.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == this.permissionsRequestCode) {
            // An empty grantResults counts as not granted, because Android delivers it when the
            // request was interrupted. Otherwise every entry must be PERMISSION_GRANTED. For
            // example, [GRANTED, DENIED] results in a denial.
            var permissionGranted = grantResults.isNotEmpty()
            grantResults.forEach {
                permissionGranted = permissionGranted and (it == PackageManager.PERMISSION_GRANTED)
            }
            if (permissionGranted) {
                onPermissionAccepted(requestCode, permissions)
            } else {
                if (PermissionUtil.allPermissionsPermanentlyDenied(baseActivity!!, *permissions)) {
                    // User denied so many times the permission that Android does not show
                    // the permission request dialog anymore
                    onPermissionPermanentlyDenied(requestCode, permissions)
                } else {
                    // The rationale dialog appears at most once per request. Resetting the field
                    // to -1 means a second denial for the same code goes to onPermissionDenied and
                    // does not loop back into the dialog.
                    if (permissionRationaleRequestCode == requestCode) {
                        permissionRationaleRequestCode = -1
                        // the dialog explains to the user why the permission must be allowed
                        showPermissionRationaleDialog(permissionRationale, requestCode, permissions)
                    } else {
                        onPermissionDenied(requestCode, permissions)
                    }
                }
            }
        }
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Bugsnag.leaveBreadcrumb("View created: " + javaClass.simpleName)
        mView = view

        mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED)

        setDefaultAppToolbarOptions(provideAppToolbar())

        // ON_CREATE is sent before the person LiveData is observed, so the observer attaches to a
        // lifecycle that has already been created.
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

        if (observeCurrentPerson()) {
            // Observing with the view lifecycle owner ties the subscription to this view. It is
            // removed when ON_DESTROY is sent in onDestroyView.
            MediaDescriptionCompatApi21.Builder.currentPersonLiveData().observe(mViewLifecycleOwner, mPersonObserver)
        }
    }

    @CallSuper // This clears up any view created within this fragment.
    override fun onDestroyView() {
        mView = null
        // The confirmation dialog is dismissed but the field keeps pointing at it. The progress
        // dialog, by contrast, is also cleared to null through hideProgressDialog.
        if (mConfirmationDialog != null) {
            mConfirmationDialog!!.dismiss()
        }

        hideProgressDialog()

        mLifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED)

        // The loader is destroyed together with the view, but onActivityCreated starts it again
        // when a new view is created for the same fragment instance.
        mUriLoader.destroy()

        if (mUnbinder != null) {
            mUnbinder!!.unbind()
        }

        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)


        // The layout transitions and hierarchy listeners are cleared from the list and parent
        // views, so they no longer hold on to the destroyed views.
        mCardsWrapper?.run {
            mListView?.let {
                it.layoutTransition = null
                it.setOnHierarchyChangeListener(null)
            }

            mParentView?.let {
                it.layoutTransition = null
                it.setOnHierarchyChangeListener(null)
            }
        }

        super.onDestroyView()
    }

    @CallSuper
    override fun onDetach() {
        super.onDetach()
        EventProvider.BUS.unregister(this)
    }

    @Subscribe
    open fun onSyncBelovedsChanged(syncEvent: BelovedsSyncEvent) {
        // A restart happens only for a finished sync (progress 100) that succeeded, and only while
        // a view exists. Restarts during progress updates or after the view is torn down are
        // skipped.
        if (syncEvent.mProgress == 100 && CareDroidException.isSuccess(syncEvent.mResult) && view != null) {
            mUriLoader.restart()
        }
    }

    class ViewLifecycleOwner : LifecycleOwner {
        /** The registry of the current view: a view made again after the last one was destroyed starts a new one. */
        var lifecycleRegistry = LifecycleRegistry(this)
            get() {
                if (field.currentState == Lifecycle.State.DESTROYED) field = LifecycleRegistry(this)
                return field
            }
            private set

        override fun getLifecycle(): Lifecycle = lifecycleRegistry
    }

    companion object {

        @JvmField
        val TAG: String = BaseFragment::class.java.simpleName

        @JvmField
        val KEY_FRAGMENT_URI_ARG: String = Authorities.createKeyConst(TAG, "fragmentUri")

        // Bottom sheets
        val KEY_FRAGMENT_BOTTOM_SHEET_ACTIONS_ARG = Authorities.createKeyConst(TAG, "bottomSheetActions")

        /**
         * Setup instance of a given fragment in order to share a lot of use cases such as Uri
         * management.
         *
         * @param fragment the fragment to setup
         * @param uri the uri which composes fragment arguments
         * @param retain indicates whether the current fragment is retaining across activity
         * lifecycle or not
         *
         * @param <T> the fragment type
         *
         * @return the passed fragment
         */
        @JvmStatic
        fun <T : BaseFragment> setupInstance(fragment: T, uri: Uri?, retain: Boolean): T {
            // Any existing arguments are replaced by a new bundle that holds only the uri.
            fragment.arguments = Bundle().apply {
                putParcelable(KEY_FRAGMENT_URI_ARG, uri)
            }
            // retainInstance is only ever set to true here. Passing false leaves any earlier
            // setting in place.
            if (retain) {
                fragment.retainInstance = true
            }
            return fragment
        }
    }
}
