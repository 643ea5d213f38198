/*
 * Hosts one child module fragment chosen from a Uri. load maps the Uri's actions to exactly one
 * fragment class through ModulesProvider, treating "add" as "edit", and builds the fragment
 * through its static newInstance(Uri). It then checks offline edit support and swaps the fragment
 * into module_host_view under TAG_CHILD. mUri and mBaseFragment track what is loaded, and unload
 * clears both. The Uri is kept in the saved state, and the child is found again by tag after the
 * activity is created. Module actions from the child are forwarded to mCallback, which becomes the
 * parent fragment, cast to ModuleCallback, when the parent is a BaseFragment.
 */
package com.evvinex.caredroid.careapp.ui.modules

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.walmart.caredroid.R
import java.util.Arrays

/** Hosts a module fragment based on its [ModuleUri]. */
open class ModuleHostFragment : BaseFragment(), ModuleCallback {

    /**
     * Never null: it starts as Fallback.INSTANCE and setCallback replaces null with it, so callers
     * can call it without checks.
     */
    @JvmField
    var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    /**
     * The attached child module. It is null before the first successful load and after unload.
     */
    @JvmField
    var mBaseFragment: BaseFragment? = null

    /**
     * The Uri of the loaded module. load compares against it to skip reloading the same Uri.
     */
    @JvmField
    var mUri: Uri? = null

    /**
     * Returns Uri.EMPTY instead of null when nothing is loaded.
     */
    override fun getUri(): Uri = mUri ?: Uri.EMPTY

    override fun getLayoutId(): Int = R.layout.fragment_module_host

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the Uri so that a later load of the same Uri after recreation is skipped.
        savedInstanceState?.let { mUri = it.getParcelable(KEY_MODULE_URI) }
        val parentFragment = parentFragment
        if (parentFragment is BaseFragment) {
            setCallback(parentFragment as ModuleCallback)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState);
        mUriLoader.start()
        // The fragment manager restores the child itself, so the reference is looked up again by
        // tag; back handling and unload then keep working after recreation.
        mBaseFragment = childFragmentManager.findFragmentByTag(TAG_CHILD) as BaseFragment?
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_MODULE_URI, mUri)
    }

    /**
     * Configure a callback for the module to communicate with its host.
     *
     * @param callback to be notified about the module status.
     */
    open fun setCallback(callback: ModuleCallback?) {
        mCallback = callback ?: ModuleCallback.Fallback.INSTANCE
    }

    override fun onPropagateBackButtonPressed(): Boolean {
        // Delegates to the child. With no child it returns false, so the press is not consumed
        // here.
        mBaseFragment?.let { return it.onPropagateBackButtonPressed() }
        return false
    }

    open fun unload(): Boolean {
        var unloaded = false
        if (mBaseFragment != null) {
            childFragmentManager.beginTransaction().run {
                remove(mBaseFragment!!)
                // Runs synchronously and is allowed after state is saved, so the child is gone
                // before this method returns true.
                commitNowAllowingStateLoss()
                mBaseFragment = null
                mUri = null
                unloaded = true
            }
        }
        return unloaded
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    open fun load(uri: Uri): Boolean {
        var loaded = false
        // A Uri equal to the current one does no work and returns false.
        if (mUri == null || mUri != uri) {
            // Set before resolution, so an exception caught below still returns true. Only a
            // refused authorization returns false.
            loaded = true
            try {
                val provider = ModulesProvider.getInstance()
                val config = provider.get(uri)
                val actions = ModuleUri.getActions(uri)
                val map = mutableMapOf<String, Class<*>>()
                actions.forEach {
                    // "add" is looked up as "edit", so both share the edit fragment. For actions
                    // [view, add], the lookups are "view" and "edit".
                    val action = when (it) {
                        "add" -> "edit"
                        else -> it
                    }
                    val fragmentClass = provider.getModuleFragmentByAction(config, action)
                    // Keyed by the looked-up action, so ["add", "edit"] collapses to one "edit"
                    // entry. Actions with no class are dropped.
                    fragmentClass?.let { map[action] = it }
                }
                // Zero matching classes and more than one class both throw. Both exceptions are
                // caught below and reported, and the current module stays loaded.
                if (map.isEmpty()) {
                    throw IllegalStateException("Cannot find a class for \"" + config.name + "\" matching any action in " + Arrays.toString(actions.toTypedArray()))
                } else if (map.size > 1) {
                    throw IllegalStateException(
                        "Ambiguous class handler for \"" + config.name + "\" for actions \"" + Arrays.toString(actions.toTypedArray())
                                + ": " + Arrays.toString(map.values.toTypedArray())
                    )
                } else {
                    val moduleClass = map.values.iterator().next()
                    // getMethod finds only public methods, and invoke(null, ...) needs a static
                    // one, so the module class must expose a static newInstance(Uri). Otherwise
                    // the exception goes to the report below.
                    val method = moduleClass.getMethod("newInstance", Uri::class.java)
                    val baseFragment = method.invoke(null, uri) as BaseFragment
                    // A refusal returns before anything is attached, leaving mBaseFragment and
                    // mUri unchanged.
                    if (!isModuleAuthorized(baseFragment, uri)) {
                        return false
                    }
                    attachFragment(baseFragment, uri)
                    mBaseFragment = baseFragment
                    mUri = uri
                }
            } catch (e: Exception) {
                // Errors are reported and not rethrown, so load never throws to its caller.
                CareDroidBugReport.report("Error", e)
            }
        }
        return loaded
    }

    /**
     * Determine if the Module can be loaded and interacted with at the current time.
     *
     * @return True unless the module [ModuleUri] is in edit mode and the edit is not supported offline.
     */
    fun isModuleAuthorized(baseFragment: BaseFragment, uri: Uri): Boolean {
        // Passes unless the actions contain the literal "edit" and the fragment reports no offline
        // support for this Uri.
        val authorized = !ModuleUri.getActions(uri).contains("edit") || baseFragment.offlineModeSupported(uri)

        if (!authorized) {
            CareDroidToast.showText(activity, getString(R.string.offline_content_edition_start), CareDroidToast.Style.ALERT, 0)
            // Besides the toast, it asks the host to run an edit-close-cancelled action for the
            // same person and module name, so the host can leave the edit flow.
            mCallback.onModuleActionAsked(
                ModuleUri.performActionEditCloseCancelled()
                    .forPerson(uri)
                    .on(ModulesProvider.getInstance().get(uri).name)
                    .build()
            )
        }

        return authorized
    }

    /** Attaches [baseFragment] with [uri] as its arguments to the UI and returns it. */
    fun attachFragment(baseFragment: BaseFragment, uri: Uri): BaseFragment {
        val module = ModuleUri.getEntityName(uri)
        val firstAction = ModuleUri.getActions(uri).firstOrNull()
        // Records the entity name and first action, or "null" when there are no actions, for crash
        // reports.
        Bugsnag.leaveBreadcrumb("Module:$module/$firstAction")
        baseFragment.arguments = Bundle().apply {
            // The child reads its Uri from its arguments under this key.
            putParcelable(KEY_FRAGMENT_URI_ARG, uri)
        }

        childFragmentManager.beginTransaction().run {
            mUri?.let { TextUtils.equals(ModuleUri.getEntityName(it), ModuleUri.getEntityName(uri)) }
            // Replacing drops any earlier child. The TAG_CHILD tag is what onActivityCreated uses
            // to find it again.
            replace(R.id.module_host_view, baseFragment, TAG_CHILD)
            BaseActivity.commitSafely(baseActivity!!, this, true)
        }
        return baseFragment
    }

    /**
     * Child module actions go up to whichever callback is set.
     */
    override fun onModuleActionAsked(uri: Uri) = mCallback.onModuleActionAsked(uri)

    companion object {
        @JvmField
        val TAG: String = ModuleHostFragment::class.java.simpleName

        // Evaluates to "ModuleHostFragment.child".
        @JvmField
        val TAG_CHILD = "$TAG.child"

        @JvmField
        val KEY_MODULE_URI: String = Authorities.createKeyConst(TAG, "moduleUri")

        @JvmStatic
        fun newInstance(uri: Uri): ModuleHostFragment {
            val fragment = ModuleHostFragment()
            BaseFragment.setupInstance(fragment, uri, false)
            return fragment
        }
    }
}
