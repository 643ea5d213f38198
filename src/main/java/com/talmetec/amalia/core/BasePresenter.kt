/*
 * Connects a presenter kept by the view model store to a series of short-lived views. State leaves
 * on two channels: a LiveData whose last value is replayed to each new observer, and a SharedFlow
 * without replay that reaches only collectors running at the time. Each bind makes the view's
 * owner current, swaps viewScope for a fresh main-thread scope that runs the ephemeral collectors,
 * and registers a destroy observer that cancels that scope. presenterJob parents mainScope,
 * defaultScope and every scopeFor scope, and destroy cancels it after tearing down children and
 * closeables.
 */
package com.talmetec.amalia.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.talmetec.amalia.ui.BaseViewDelegate
import com.talmetec.amalia.ui.ViewDelegate
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem
import java.io.Closeable
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The presenter of the MVP framework. It lives as a [ViewModel], so it outlives the views it is
 * bound to. Views (view delegates) push [ViewEvent]s that arrive in [onViewEvent]; the presenter
 * answers with [pushState]. Kept states go through [viewStateLiveData] (a view binding later gets
 * the last one), [EphemeralState]s through [ephemeralStateFlow] (only to the views bound now).
 *
 * Life cycle: [initializePresenter] once (then [loadInitialState]); [bind] for every new view
 * ([onBindViewLifecycleOwner], [onViewAttached], [onBindViewDelegate]); [onViewDetached] when that
 * view is destroyed; [onPresenterDestroyed] when the presenter is cleared, with its children.
 */
abstract class BasePresenter : ViewModel() {

    /** The application context, set by [initializePresenter]. */
    lateinit var applicationContext: Context
        private set

    /** The saved state of the owner that provided this presenter, set by [initializePresenter]. */
    lateinit var savedStateHandle: SavedStateHandle
        private set

    /** The lifecycle owner of the view currently bound, null before [bind] and once it is destroyed. */
    var viewLifecycleOwner: LifecycleOwner? = null
        private set

    /** Child presenters: destroyed with this presenter. */
    val childPresenters: MutableList<BasePresenter> = mutableListOf()

    /** Objects closed when this presenter is destroyed, by name. */
    val closeableObjects: MutableMap<String, Closeable> = mutableMapOf()

    private val mutableViewStateLiveData = MutableLiveData<ViewState>()

    /** The kept (non ephemeral) states; holds the last one pushed. */
    val viewStateLiveData: LiveData<ViewState>
        get() = mutableViewStateLiveData

    /**
     * No replay and 64 extra slots, so tryEmit never suspends. With no collector the state is
     * dropped, and once 64 states wait on a slow collector, further ones are dropped too.
     */
    private val mutableEphemeralStateFlow = MutableSharedFlow<ViewState?>(extraBufferCapacity = EPHEMERAL_BUFFER)

    /** The [EphemeralState]s, delivered to the collectors present when they are pushed. */
    val ephemeralStateFlow: SharedFlow<ViewState?>
        get() = mutableEphemeralStateFlow

    /**
     * A SupervisorJob, so a failing coroutine does not cancel its siblings in the scopes built on
     * it; destroy cancels them all together.
     */
    private val presenterJob = SupervisorJob()

    /** Coroutines on the main thread, cancelled when the presenter is destroyed. */
    val mainScope: PresenterScope by lazy { PresenterScope(presenterJob + Dispatchers.Main.immediate) }

    /** Coroutines on the default (background) dispatcher, cancelled when the presenter is destroyed. */
    val defaultScope: PresenterScope by lazy { PresenterScope(presenterJob + Dispatchers.Default) }

    /** Coroutines of the bound view (main thread): cancelled when that view is destroyed. */
    var viewScope: CoroutineScope = CoroutineScope(SupervisorJob())
        private set

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Counts kept states posted to the main handler but not yet applied; pushState uses it to
     * preserve order.
     */
    private val pendingStatePosts = AtomicInteger()

    private var initialized = false

    /**
     * Sets the context and saved state, then calls [loadInitialState]; only the first call counts.
     */
    fun initializePresenter(context: Context, savedStateHandle: SavedStateHandle) {
        // Later calls are ignored even when they pass a different context or handle.
        if (initialized) return
        initialized = true
        // Falls back to the given context when it has no application context.
        applicationContext = context.applicationContext ?: context
        this.savedStateHandle = savedStateHandle
        loadInitialState()
    }

    /** Called once, when the presenter is initialized. */
    open fun loadInitialState() {}

    /** Handles an event pushed by a bound view delegate. */
    open fun onViewEvent(event: ViewEvent) {}

    /** Called when a new view lifecycle owner is bound. */
    open fun onBindViewLifecycleOwner(owner: LifecycleOwner) {}

    /** Called on every bind, after [onBindViewLifecycleOwner]. */
    open fun onViewAttached(owner: LifecycleOwner) {}

    /** Called when the bound view's lifecycle owner is destroyed. */
    open fun onViewDetached(owner: LifecycleOwner) {}

    /** Called once a view delegate is bound and receives the states. */
    open fun onBindViewDelegate(viewDelegate: ViewDelegate) {}

    /** Called when the presenter is destroyed. */
    open fun onPresenterDestroyed() {}

    /**
     * Emits [state] to the bound views, from any thread. Kept states are applied on the main
     * thread in the order pushed; [EphemeralState]s go to [ephemeralStateFlow].
     */
    fun pushState(state: ViewState) {
        // Example: a background thread pushes A, raising the count to 1 and posting it. Before
        // that post runs, the main thread pushes B. Setting B at once would let A overwrite it, so
        // B is posted too and lands after A. Only with a count of 0 on the main thread is the
        // value set immediately.
        if (state is EphemeralState) {
            mutableEphemeralStateFlow.tryEmit(state)
        } else if (Looper.myLooper() == Looper.getMainLooper() && pendingStatePosts.get() == 0) {
            mutableViewStateLiveData.value = state
        } else {
            pendingStatePosts.incrementAndGet()
            mainHandler.post {
                pendingStatePosts.decrementAndGet()
                mutableViewStateLiveData.value = state
            }
        }
    }

    /** Emits the items of a recycler list, as a [RecyclerViewState.ListLoaded] state. */
    fun pushItems(items: List<RecyclerItem>) = pushState(RecyclerViewState.ListLoaded(items))

    /**
     * Binds [viewDelegate]: its events go to [onViewEvent], the states to its renderViewState
     * while its lifecycle owner lives.
     */
    fun bind(viewDelegate: BaseViewDelegate) {
        // Order matters. attachOwner runs first so the ephemeral collectors launch in the new
        // viewScope. attach runs before observeStates so onViewAttached has finished when LiveData
        // replays the last kept state, which happens once the owner is at least started.
        val owner = viewDelegate.lifecycleOwner
        val newOwner = attachOwner(owner)
        viewDelegate.propagateEventsTo { event -> onViewEvent(event) }
        viewDelegate.attach()
        observeStates(owner, { viewDelegate.renderViewState(it) }, { viewDelegate.renderViewState(it) })
        notifyAttached(owner, newOwner)
        onBindViewDelegate(viewDelegate)
    }

    /**
     * Binds a view lifecycle owner without a view delegate: the states go to [onState] (a parent
     * presenter listening to its child, for instance).
     */
    fun bind(owner: LifecycleOwner, onState: (ViewState) -> Unit) {
        val newOwner = attachOwner(owner)
        observeStates(owner, onState, onState)
        notifyAttached(owner, newOwner)
    }

    /** Sends the states, kept and ephemeral, to [onState] too. Call [bind] first. */
    fun propagateStatesTo(onState: (ViewState) -> Unit) = propagateStatesTo(onState, onState)

    /** Sends the kept states to [onState] and the ephemeral ones to [onEphemeralState]. Call [bind] first. */
    fun propagateStatesTo(onState: (ViewState) -> Unit, onEphemeralState: (ViewState) -> Unit) {
        // Throws IllegalStateException when no view is bound, including after the bound view was
        // destroyed.
        val owner = checkNotNull(viewLifecycleOwner) {
            "You must call bind() prior to propagating states as the view lifecycle owner is required."
        }
        observeStates(owner, onState, onEphemeralState)
    }

    /** A scope on [dispatcher], cancelled when this presenter is destroyed. */
    fun scopeFor(dispatcher: CoroutineDispatcher): CoroutineScope = CoroutineScope(presenterJob + dispatcher)

    /** A scope on [dispatcher], cancelled when [presenter] is destroyed. */
    fun scopeFor(presenter: BasePresenter, dispatcher: CoroutineDispatcher): CoroutineScope =
        presenter.scopeFor(dispatcher)

    /**
     * A lazily created child presenter: on first use it is made by [creator], added to
     * [childPresenters], given to [hooks] and initialized with this presenter's context and state.
     */
    fun <T : BasePresenter> childPresenterProviderExt(
        hooks: ((BasePresenter) -> Unit)? = null,
        creator: () -> T
    ): Lazy<T> = lazy {
        // The child is listed before hooks and initialization run, so destroy reaches it even if
        // either throws. Initialization reads this presenter's lateinit properties, so the parent
        // must already be initialized, and the child shares the parent's SavedStateHandle.
        creator().also { child ->
            childPresenters.add(child)
            hooks?.invoke(child)
            child.initializePresenter(applicationContext, savedStateHandle)
        }
    }

    /**
     * [childPresenterProviderExt] for a child presenter made with its no-argument constructor.
     */
    inline fun <reified T : BasePresenter> childPresenterProvider(
        noinline hooks: ((BasePresenter) -> Unit)? = null
    ): Lazy<T> = childPresenterProviderExt(hooks) { T::class.java.getDeclaredConstructor().newInstance() }

    /** Logs a debug message under this presenter's class name. */
    fun log(message: String) {
        Log.d(javaClass.simpleName, message)
    }

    /**
     * The ViewModel framework calls this when the owner's store is cleared for good, not on a
     * configuration change.
     */
    override fun onCleared() {
        super.onCleared()
        destroy()
    }

    private fun destroy() {
        // Children are torn down first, recursively through their own destroy, so their
        // onPresenterDestroyed runs before this one's; their onCleared is not called.
        childPresenters.forEach { it.destroy() }
        childPresenters.clear()
        // runCatching keeps one failing close from stopping the other closes and the cancellations
        // that follow.
        closeableObjects.values.forEach { runCatching { it.close() } }
        closeableObjects.clear()
        viewScope.cancel()
        presenterJob.cancel()
        onPresenterDestroyed()
    }

    /** Makes [owner] the bound view lifecycle owner; returns true when it was not bound already. */
    private fun attachOwner(owner: LifecycleOwner): Boolean {
        // Binding the same owner again keeps its scope and observer and returns false, so
        // onBindViewLifecycleOwner is not repeated.
        if (viewLifecycleOwner === owner) return false
        viewLifecycleOwner = owner
        // Cancelling the previous view's scope stops its ephemeral collectors; its LiveData
        // observer stays until that view is destroyed.
        viewScope.cancel()
        // Replaces the initial viewScope, which has no dispatcher, so coroutines launched in it
        // before any bind run on Dispatchers.Default.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        viewScope = scope
        // The observer captures this bind's owner and scope. If another owner was bound in the
        // meantime, only the old scope is cancelled and viewLifecycleOwner stays on the newer
        // owner; onViewDetached is called for the destroyed owner either way.
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    scope.cancel()
                    if (viewLifecycleOwner === owner) viewLifecycleOwner = null
                    onViewDetached(owner)
                }
            }
        })
        return true
    }

    private fun notifyAttached(owner: LifecycleOwner, newOwner: Boolean) {
        if (newOwner) onBindViewLifecycleOwner(owner)
        onViewAttached(owner)
    }

    private fun observeStates(owner: LifecycleOwner, onState: (ViewState) -> Unit, onEphemeralState: (ViewState) -> Unit) {
        mutableViewStateLiveData.observe(owner) { onState(it) }
        // The collector runs in the current viewScope and so ends with the bound view; LiveData
        // removes its own observer when the owner is destroyed.
        mutableEphemeralStateFlow.filterNotNull().onEach { onEphemeralState(it) }.launchIn(viewScope)
    }

    private companion object {
        const val EPHEMERAL_BUFFER = 64
    }
}
