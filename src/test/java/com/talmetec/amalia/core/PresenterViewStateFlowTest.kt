/*
 * Checks the presenter and delegate plumbing of BasePresenter and BaseViewDelegate with a counter:
 * the presenter pushes a Shown state, the delegate renders it into a TextView, and Clicked events
 * pushed by the delegate reach onViewEvent. Rendering goes through the main looper, so each check
 * first idles it. The tests also show that a newly bound delegate receives the last state, and
 * that the order of pushes wins over the thread they come from.
 */
package com.talmetec.amalia.core

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import com.talmetec.amalia.ui.BaseViewDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The app's screens stand on this flow: presenters push states to delegates, delegates push events back. */
@RunWith(RobolectricTestRunner::class)
class PresenterViewStateFlowTest {

    class Shown(val text: String) : ViewState
    object Clicked : ViewEvent

    class CounterPresenter : BasePresenter() {
        private var clicks = 0
        /**
         * This first state, 0, is what a delegate shows after binding and before any click.
         */
        override fun loadInitialState() = pushState(Shown("0"))
        override fun onViewEvent(event: ViewEvent) {
            if (event is Clicked) {
                clicks++
                // Pushed from a background thread: the delegate still renders it on the main one.
                Thread { pushState(Shown(clicks.toString())) }.apply { start(); join() }
            }
        }
    }

    class TextDelegate(owner: LifecycleOwner, view: TextView) : BaseViewDelegate(owner, view) {
        override fun renderViewState(state: ViewState) {
            // Other states are ignored, and rootView is the TextView passed to the constructor.
            if (state is Shown) (rootView as TextView).text = state.text
        }
    }

    @Test
    fun statesReachTheDelegateEventsReachThePresenterAndALaterViewGetsTheLastState() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val presenter = CounterPresenter().apply { initializePresenter(activity, SavedStateHandle()) }
        val view = TextView(activity)
        val delegate = TextDelegate(activity, view)
        presenter.bind(delegate)
        // Nothing is rendered until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0", view.text.toString())

        delegate.pushEvent(Clicked)
        delegate.pushEvent(Clicked)
        shadowOf(Looper.getMainLooper()).idle()
        // Two clicks raise the counter to 2, and only that last state is shown.
        assertEquals("2", view.text.toString())

        val later = TextView(activity)
        presenter.bind(TextDelegate(activity, later))
        shadowOf(Looper.getMainLooper()).idle()
        // The second delegate gets 2 without any new push, so binding replays the last state
        // rather than the initial 0.
        assertEquals("2", later.text.toString())
    }

    @Test
    fun aStatePushedOnTheMainThreadAfterOneFromABackgroundThreadIsTheOneShown() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val presenter = CounterPresenter().apply { initializePresenter(activity, SavedStateHandle()) }
        val view = TextView(activity)
        presenter.bind(TextDelegate(activity, view))

        // The background push is joined before the main-thread push, so newer is the later state
        // even though older came from another thread.
        Thread { presenter.pushState(Shown("older")) }.apply { start(); join() }
        presenter.pushState(Shown("newer"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("newer", view.text.toString())
    }
}
