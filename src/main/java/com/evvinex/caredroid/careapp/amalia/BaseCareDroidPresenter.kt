package com.evvinex.caredroid.careapp.amalia

import android.net.Uri

import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.transition.onContentChanged as defaultOnContentChanged
import androidx.transition.registerDaoListeners
import androidx.transition.unregisterDaoListeners

import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.careapp.content.dao.BaseCacheModelDaoObserver
import com.evvinex.caredroid.careapp.content.dao.DaoObserverRegistration
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.utils.ModuleSync
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.networksupport.NetworkController
import com.talmetec.amalia.core.BasePresenter

/**
 * Presenter that adds app specific concerns on top of [BasePresenter]. Screens that need the current person should
 * extend [BasePersonCareDroidPresenter] instead, which provides a "currentPerson".
 *
 * **Base API:**
 * - Registration/unregistration of the DAO listeners and, when enabled, of the event provider.
 * - NetworkController: Information whether the network is available.
 * - Uri: Holds the URI provided for this module and uses it for module syncs.
 */

abstract class BaseCareDroidPresenter(
    private val enableEventProvider: Boolean = false
) : BasePresenter(),
    BaseCacheModelDaoObserver,
    DaoObserverRegistration,
    AmaliaModuleUri,
    ModuleSync,
    PresenterAnalytics {

    /**
     * Guards against registering twice on the bus and lets destroy unregister only what was
     * registered.
     */
    private var eventProviderRegistered = false

    /**
     * Names this presenter instance (its class and identity), for loader ids and tokens that must
     * not collide with those of another instance of the same presenter.
     */
    val TAG_INSTANCE: String = javaClass.name + "@" + Integer.toHexString(System.identityHashCode(this))

    override fun observableModels() = listOf<Class<out BaseCachedModel>>()

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        // Registration happens per view lifecycle bind, not at construction; subclasses can delay
        // it by overriding registerListeners.
        registerListeners()
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        defaultOnContentChanged(dataClass)
    }

    override fun onPresenterDestroyed() {
        unregisterDaoListeners(this)
        // Only unregister when registered here, so presenters without the event provider never
        // touch the bus.
        if(eventProviderRegistered) {
            EventProvider.BUS.unregister(this)
            eventProviderRegistered = false
        }
    }

    /**
     * Subscribe() to database changes. This is required in order for any modifications to any of the data stored in the listed observable objects known for this
     * presenter to push the proper notifications.
     */
    open fun registerListeners() {
        registerDaoListeners(this)
        if(enableEventProvider && !eventProviderRegistered) {
            EventProvider.BUS.register(this)
            eventProviderRegistered = true
        }
    }

    // The context to use for the sync
    override fun moduleSyncContext() = applicationContext

    // The uri for the module to sync
    override fun moduleSyncUri(): Uri = uri

    /**
     * Sync the provided content types for the module's uri.
     */
    override fun sync(vararg ids: Int) {
        if (ModuleUri.isModuleUri(moduleSyncUri())) {
            if (ModuleUri.isPeopleUri(moduleSyncUri())) {
                UiUtils.sync(moduleSyncContext(), ModuleUri.getPersonId(moduleSyncUri()), *ids.toTypedArray())
            } else {
                UiUtils.syncWithContentType(moduleSyncContext(), *ids.toTypedArray())
            }
        }
    }

    /**
     * Sync the provided content type for the module's uri.
     */
    open fun sync(contentType: Int, argument: SyncParameters.Argument) {
        // Non-module URIs are ignored; people URIs sync for their person id, all others sync by
        // argument only.
        if (ModuleUri.isModuleUri(moduleSyncUri())) {
            if (ModuleUri.isPeopleUri(moduleSyncUri())) {
                val personId = ModuleUri.getPersonId(moduleSyncUri())
                UiUtils.sync(moduleSyncContext(), personId, contentType, argument)
            } else {
                UiUtils.sync(moduleSyncContext(), argument, contentType)
            }
        }
    }

    /*****************************************************************************
     *
     * Base - these will be common to all sub presenters
     *
     ******************************************************************************/

    /**
     * Return the current URI source.
     */
    open fun getUriSource() = ModuleUri.getSource(uri)

    /**
     * Resolves against the application context, so strings follow app resources rather than a
     * screen's context.
     */
    fun getString(@StringRes resId: Int): String = applicationContext.getString(resId)

    fun getString(@StringRes resId: Int, vararg args: Any): String = applicationContext.getString(resId, *args)

    /**
     * Provide the network connectivity.
     */
    fun hasNetworkConnectivity() = NetworkController.getInstance().isOnline

    /*****************************************************************************
     *
     * Implementation - (Optional) API extensions and overrides
     *
     ******************************************************************************/

    override lateinit var uri: Uri
}
