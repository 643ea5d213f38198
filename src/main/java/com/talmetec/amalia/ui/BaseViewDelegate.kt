/*
 * Gives a presenter-driven view one root View and lifecycle owner, and every helper reads its
 * context, resources and inflater from that root. Events go out through a listener list that the
 * presenter's bind fills with propagateEventsTo; states come in through renderViewState. attach
 * registers a single lifecycle observer that, on ON_DESTROY, runs onViewDetached and then drops
 * the listeners, so this delegate no longer reaches the presenter.
 */
package com.talmetec.amalia.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState

/**
 * Base of the view delegates: wraps the root view of a screen (or part of one) and the lifecycle
 * owner of that view, renders the presenter's states ([renderViewState]) and pushes the view's
 * events ([pushEvent]) to the listeners given to [propagateEventsTo], the bound presenter among them.
 *
 * Once bound to a presenter, [onViewAttached] is called; when the lifecycle owner is destroyed,
 * [onViewDetached], and the event listeners are dropped.
 *
 * @param contentRootLayoutId a layout inflated into the root view (then a ViewGroup), or null.
 */
abstract class BaseViewDelegate(
    val lifecycleOwner: LifecycleOwner,
    view: View,
    contentRootLayoutId: Int? = null
) : ViewDelegate {

    val rootView: View = view

    /** The lifecycle owner of this delegate's view. */
    val viewDelegateLifecycleOwner: LifecycleOwner
        get() = lifecycleOwner

    val context: Context
        get() = rootView.context

    val resources: Resources
        get() = rootView.resources

    val layoutInflater: LayoutInflater
        get() = LayoutInflater.from(context)

    private val eventListeners = mutableListOf<(ViewEvent) -> Unit>()

    private var attached = false

    /**
     * Relies on rootView being initialized above, since layoutInflater reads its context. Given a
     * layout id, rootView must be a ViewGroup or the cast throws ClassCastException; the inflated
     * layout is attached to it.
     */
    init {
        contentRootLayoutId?.let { layoutInflater.inflate(it, rootView as ViewGroup, true) }
    }

    fun getString(@StringRes resId: Int): String = context.getString(resId)

    fun getString(@StringRes resId: Int, vararg formatArgs: Any): String = context.getString(resId, *formatArgs)

    /** The view of that id under the root view (like [View.findViewById], null when there is none). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(@IdRes id: Int): T = rootView.findViewById<View>(id) as T

    /** A progress dialog over this delegate's screen, not shown yet (the caller sets its message and shows it). */
    @Suppress("DEPRECATION")
    fun createProgressDialog(): ProgressDialog = ProgressDialog(context).apply { isIndeterminate = true }

    /** Renders a state of the presenter; does nothing unless overridden. */
    open fun renderViewState(state: ViewState) {}

    /** Sends [event] to every listener, in the order they were added. */
    fun pushEvent(event: ViewEvent) {
        // Iterates a copy, so a listener that adds listeners, or triggers the clear in attach's
        // observer, cannot cause a ConcurrentModificationException. Listeners added during
        // dispatch miss the current event.
        eventListeners.toList().forEach { it(event) }
    }

    /** Adds a listener of the events this delegate pushes. */
    fun propagateEventsTo(listener: (ViewEvent) -> Unit) {
        eventListeners.add(listener)
    }

    /** Called once the delegate is bound to a presenter. */
    open fun onViewAttached() {}

    /** Called when the lifecycle owner of the view is destroyed. */
    open fun onViewDetached() {}

    /**
     * Called by the presenter binding this delegate: calls [onViewAttached] once, and
     * [onViewDetached] when the lifecycle owner is destroyed.
     */
    fun attach() {
        // The flag stops repeated binds from calling onViewAttached again or adding a second
        // observer.
        if (attached) return
        attached = true
        onViewAttached()
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    onViewDetached()
                    // Cleared after onViewDetached, so that hook can still push events; from then
                    // on pushEvent reaches nobody.
                    eventListeners.clear()
                }
            }
        })
    }
}
