/*
 * Hosts card fragments inside two vertical DragLinearLayout containers, a header and a footer,
 * which are placed either directly in a ViewGroup or as non-selectable header and footer rows of a
 * ListView. add() turns a Builder into an Info, records it by tag in mCardsMap and by position in
 * mSortedInfo, inserts its FrameLayout into the chosen container at an index derived from the
 * position, and adds the fragment already hidden. attachToView() and detachFromView() then show or
 * hide that fragment, running the card's optional enter or exit animator on its container.
 * Fragment operations are queued into one pending transaction that ensureTransaction() opens and
 * finishUpdate() commits. attach, detach, add, the two getters and the show and hide calls all run
 * under the class-wide sLock.
 */
package com.evvinex.caredroid.careapp.ui.common.cards

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.disableTransitionTypes
import androidx.transition.whenLoggable
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment
import com.evvinex.caredroid.careapp.ui.view.DragLinearLayout
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.careapp.utils.SortedList
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator
import com.evvinex.caredroid.utils.ListProcessor
import java.util.TreeMap

/**
 * Takes the context used to build every view, the FragmentManager whose transactions place the
 * cards, and a parent fragment class kept in mParentClazz; it listens for hierarchy changes only
 * when an attach call asks it to.
 */
public class CardsWrapper(@JvmField var mContext: Context, @JvmField var mFragmentManager: FragmentManager, @JvmField var mParentClazz: Class<out BaseFragment>) : ViewGroup.OnHierarchyChangeListener {

    /**
     * Set only by the ViewGroup overload of attach, and cleared by the ListView overload and by
     * detach; onChildViewAdded compares against it, so the layout transitions are installed only
     * for the ViewGroup overload.
     */
    @JvmField
    var mParentView: ViewGroup? = null
    /**
     * Set by the ListView overload of attach, and cleared by the other overload and by detach.
     */
    @JvmField
    var mListView: ListView? = null

    /**
     * Cards by tag; the tag is the fragment's canonical class name, so one fragment class can back
     * at most one card, and attachToView and detachFromView look cards up here.
     */
    @JvmField
    val mCardsMap = TreeMap<String, CardsWrapper.Info>()
    /**
     * The same Info objects, compared by mPosition through Info.compareTo; addCardViewToContainer
     * reads this list to choose an insertion index.
     */
    @JvmField
    val mSortedInfo = SortedList<CardsWrapper.Info>()

    /**
     * Pending transaction shared by hideFragment, showFragment and attachFragment, null when
     * nothing is queued; finishUpdate commits it and resets it so the next operation starts a
     * fresh one.
     */
    @JvmField
    var mCurrTransaction: FragmentTransaction? = null

    @JvmField
    var mCardsCallBack: CardsCallBack = Fallback

    /**
     * Container for cards whose mHeaderOrFooter is 0; built once in init and moved between parents
     * by attach and detach.
     */
    @JvmField
    val mHeaderCardsContainer: DragLinearLayout

    /**
     * Container for cards whose mHeaderOrFooter is 1; built once in init and moved between parents
     * by attach and detach.
     */
    @JvmField
    val mFooterCardsContainer: DragLinearLayout

    /**
     * Layout transition applied to the header and footer containers once the footer has been added.
     */
    @JvmField
    val mLayoutTransition: LayoutTransition

    /**
     * From Oreo on, only CHANGING is enabled, with the default animator of LayoutTransition; on
     * older versions CHANGING and DISAPPEARING are enabled and use the CardLayoutTransition
     * animators.
     */
    init {
        val l = LayoutTransition()

        if (PlatformUtils.hasOreo()) {
            l.enableTransitionType(LayoutTransition.CHANGING)
            l.disableTransitionTypes(LayoutTransition.APPEARING, LayoutTransition.DISAPPEARING,
                    LayoutTransition.CHANGE_APPEARING, LayoutTransition.CHANGE_DISAPPEARING)
        } else {
            l.setAnimator(LayoutTransition.CHANGING, CardLayoutTransition.defaultChange)
            l.setAnimator(LayoutTransition.DISAPPEARING, CardLayoutTransition.disappearingChange)

            // Only enabling changing and disappearing transitions.
            for (type in intArrayOf(LayoutTransition.CHANGING, LayoutTransition.DISAPPEARING)) {
                l.enableTransitionType(type)
            }
            l.disableTransitionTypes(LayoutTransition.APPEARING,
                    LayoutTransition.CHANGE_APPEARING, LayoutTransition.CHANGE_DISAPPEARING)
        }

        mLayoutTransition = l
    }

    /**
     * Each container gets a freshly generated id and full-width, wrap-content
     * AbsListView.LayoutParams, the params type a ListView uses for its header and footer rows.
     */
    init {
        val headerId = ViewIdGenerator.generateViewId()
        val footerId = ViewIdGenerator.generateViewId()

        mHeaderCardsContainer = DragLinearLayout(mContext)
        mHeaderCardsContainer.setOrientation(LinearLayout.VERTICAL)
        mHeaderCardsContainer.setId(headerId)
        mHeaderCardsContainer.setLayoutParams(AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT))

        mFooterCardsContainer = DragLinearLayout(mContext)
        mFooterCardsContainer.setOrientation(LinearLayout.VERTICAL)
        mFooterCardsContainer.setId(footerId)
        mFooterCardsContainer.setLayoutParams(AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT))
    }

    interface CardsCallBack

    object Fallback : CardsCallBack

    /**
     * Removes every existing child of parentView first, then adds the header before the footer, so
     * header cards sit above footer cards. The listener is registered before the adds, so adding
     * the footer fires onChildViewAdded. A View can have only one parent, so detach from a
     * previous parent before attaching again.
     */
    fun attach(parentView: ViewGroup, addHierarchyChangeListener: Boolean) {
        synchronized(sLock) {
            mListView = null
            mParentView = parentView

            parentView.removeAllViews()

            if (addHierarchyChangeListener) {
                parentView.setOnHierarchyChangeListener(this)
            }

            parentView.addView(mHeaderCardsContainer)
            parentView.addView(mFooterCardsContainer)
        }
    }

    /**
     * Unlike the ViewGroup overload, existing list rows are kept. Both containers go in as header
     * and footer rows with null data and isSelectable false. mParentView is cleared here, so
     * onChildViewAdded never matches and no layout transition is installed for a ListView.
     */
    fun attach(listView: ListView, addHierarchyChangeListener: Boolean) {
        synchronized(sLock) {
            mListView = listView
            mParentView = null

            if (addHierarchyChangeListener) {
                listView.setOnHierarchyChangeListener(this)
            }

            listView.addHeaderView(mHeaderCardsContainer, null, false)
            listView.addFooterView(mFooterCardsContainer, null, false)
        }
    }

    /**
     * Removes the header and footer card containers from the specified parent.
     */
    fun detach(parentView: ViewGroup) {
        synchronized(sLock) {
            // A ListView keeps header and footer rows apart from its ordinary children, so it
            // needs its own removal calls.
            if (parentView is ListView) {
                parentView.removeHeaderView(mHeaderCardsContainer)
                parentView.removeFooterView(mFooterCardsContainer)
            } else {
                parentView.removeView(mHeaderCardsContainer)
                parentView.removeView(mFooterCardsContainer)
            }

            mListView = null
            mParentView = null
        }
    }

    /** Getters */

    fun isAdded(cardTag: String): Boolean {
        synchronized(sLock) {
            return mCardsMap.containsKey(cardTag)
        }
    }

    /**
     * Returns false for an unknown tag instead of throwing, unlike attachToView and
     * detachFromView.
     */
    fun isAttachedToView(cardTag: String): Boolean {
        synchronized(sLock) {
            val cardInfo = mCardsMap[cardTag]
            return cardInfo != null && cardInfo.mHasBeenAttachedToView
        }
    }

    /** Operations */

    /**
     * Shows the card with the given tag, animating it in unless [skipAnimation] is set.
     * Returns true if the card was already attached to the view.
     */
    @JvmOverloads
    fun attachToView(cardTag: String, skipAnimation: Boolean = false): Boolean {
        synchronized(sLock) {
            val cardInfo = mCardsMap[cardTag]
                    ?: throw IllegalStateException(String.format("Can't attach card to view, card tag not found. Is %s the correct card tag?", cardTag))

            // Cancel a running exit animation before showing the card again.
            if (cardInfo.mExitAnimator != null && cardInfo.mExitAnimator!!.isRunning) {
                // Cancelling fires the exit listener added in detachFromView, which hides the
                // fragment and commits; the show below is then queued in a new transaction.
                cardInfo.mExitAnimator!!.cancel()
            }

            // The card is already visible, so no transaction is opened.
            return if (cardInfo.mHasBeenAttachedToView) {
                true
            } else {
                showFragment(cardInfo)

                // The target is set before every start because the Builder's enter animator is
                // created with a null target; each listener gets the target and a prepare call
                // before start().
                if (cardInfo.mEnterAnimator != null && !skipAnimation) {
                    val animator = cardInfo.mEnterAnimator
                    val target = cardInfo.mContainer
                    animator!!.setTarget(target)

                    val listeners = CardAnimationListener.getListeners(animator)
                    for (listener in listeners) {
                        listener.mTarget = target
                        listener.onPrepareAnimation(animator, target)
                    }

                    animator.start()
                }

                // The show is committed right after start(), without waiting for the animation to
                // end.
                finishUpdate()

                // Marks the card visible; detachFromView branches on this flag.
                cardInfo.mHasBeenAttachedToView = true
                false
            }
        }
    }

    /**
     * Hides the card with the given tag, animating it out unless [skipAnimation] is set.
     * Returns true if the card was not attached to the view.
     */
    @JvmOverloads
    fun detachFromView(cardTag: String, skipAnimation: Boolean = false): Boolean {
        synchronized(sLock) {
            val cardInfo = mCardsMap[cardTag]
                    ?: throw IllegalStateException(String.format("Can't detach card from view, card tag not found. Is %s the correct card tag?", cardTag))

            // Cancel a running enter animation before hiding the card.
            if (cardInfo.mEnterAnimator != null && cardInfo.mEnterAnimator!!.isRunning) {
                // Stops the enter animation so that it and the exit animation never run on the
                // same container at once.
                cardInfo.mEnterAnimator!!.cancel()
            }

            return if (cardInfo.mHasBeenAttachedToView) {
                // Cleared before the exit animation starts, so isAttachedToView already reports
                // false and an attachToView during the exit cancels it.
                cardInfo.mHasBeenAttachedToView = false

                if (cardInfo.mExitAnimator != null && !skipAnimation) {
                    val animator = cardInfo.mExitAnimator
                    val target = cardInfo.mContainer
                    animator!!.setTarget(target)

                    val listeners = CardAnimationListener.getListeners(animator)
                    for (listener in listeners) {
                        listener.mTarget = target
                        listener.onPrepareAnimation(animator, target)
                    }

                    // The fragment is hidden once the exit animation ends or is cancelled.
                    val onEndOrCancel: (Animator.AnimatorListener) -> Unit = { listener ->
                        animator.removeListener(listener)
                        hideFragment(cardInfo)

                        finishUpdate()
                    }

                    // A fresh listener is added on each detach and onEndOrCancel removes it, so
                    // listeners do not pile up on the shared exit animator across repeated
                    // detaches; the hide and commit happen inside onEndOrCancel.
                    animator.addListener(object : AnimatorListenerAdapter() {

                        override fun onAnimationCancel(animation: Animator) {
                            onEndOrCancel.invoke(this)
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            onEndOrCancel.invoke(this)
                        }
                    })

                    animator.start()
                } else {
                    // Without an exit animation, the hide is queued and committed at once.
                    hideFragment(cardInfo)
                    finishUpdate()
                }

                false
            } else {
                true
            }
        }
    }

    /**
     * Collects one card's settings before add(): mPosition -1 means no requested position,
     * mHeaderOrFooter picks the container, and both animators are optional. mIsDraggable has no
     * setter and is set through the field.
     */
    class Builder {

        @JvmField
        var mPosition: Int = -1

        @JvmField
        var mCardFragment: CardFragment? = null

        @JvmField
        var mEnterAnimator: ValueAnimator? = null
        @JvmField
        var mExitAnimator: ValueAnimator? = null

        // 0 places the card in the header container, 1 in the footer container.
        @JvmField
        var mHeaderOrFooter: Int = 0

        @JvmField
        var mIsDraggable: Boolean = false

        fun setHeaderOrFooter(headerOrFooter: Int): Builder {
            mHeaderOrFooter = headerOrFooter
            return this
        }

        /** The card to add, set up to show the given module uri. */
        fun setFragment(fragment: CardFragment, uri: Uri?): Builder {
            // The stored fragment is whatever CardFragment.setupInstance returns for fragment and
            // uri.
            mCardFragment = CardFragment.setupInstance(fragment, uri)
            return this
        }

        fun setPosition(position: Int): Builder {
            mPosition = position
            return this
        }

        companion object {

            /**
             * The card fades in through ALPHA from 0 to 1 and leaves through a ValueAnimator with
             * no values and a HeightAnimator listener, both lasting duration milliseconds. The
             * ObjectAnimator has a null target until attachToView sets the card's container.
             */
            @JvmStatic
            fun createWithAnimation(duration: Long): Builder {
                val builder = Builder()

                // Create the animators
                val futureEnterAnimator = ObjectAnimator.ofFloat(null, View.ALPHA, 0f, 1f)
                        .setDuration(duration)
                val enterListeners = arrayOf(CardAnimationListener.AlphaAnimator())

                val futureExitAnimator = ValueAnimator()
                        .setDuration(duration)
                val exitListeners = arrayOf(CardAnimationListener.HeightAnimator())

                // Add the listeners.
                builder.mEnterAnimator = futureEnterAnimator
                // Each listener is registered for both lifecycle events and per-frame updates.
                for (listener in enterListeners) {
                    builder.mEnterAnimator!!.addListener(listener)
                    builder.mEnterAnimator!!.addUpdateListener(listener)
                }

                builder.mExitAnimator = futureExitAnimator
                for (listener in exitListeners) {
                    builder.mExitAnimator!!.addListener(listener)
                    builder.mExitAnimator!!.addUpdateListener(listener)
                }
                return builder
            }
        }
    }

    /**
     * Per-card record built from a Builder in add(). It needs mCardFragment to be set, because the
     * !! throws otherwise. It takes the card tag from the fragment's class, creates the
     * FrameLayout that hosts the fragment, and hands the tag and this wrapper back to the
     * fragment.
     */
    class Info(parent: CardsWrapper, builder: CardsWrapper.Builder) : Comparable<CardsWrapper.Info> {

        @JvmField
        val mFragment: CardFragment
        @JvmField
        val mContainer: ViewGroup
        @JvmField
        val mCardTag: String

        @JvmField
        val mEnterAnimator: ValueAnimator?
        @JvmField
        val mExitAnimator: ValueAnimator?

        @JvmField
        val mHeaderOrFooter: Int

        @JvmField
        val mPosition: Int

        @JvmField
        var mIsDraggable: Boolean

        /**
         * True between a successful attachToView and the next detachFromView.
         */
        @JvmField
        var mHasBeenAttachedToView: Boolean = false

        init {
            mPosition = builder.mPosition

            mFragment = builder.mCardFragment!!
            mEnterAnimator = builder.mEnterAnimator
            mExitAnimator = builder.mExitAnimator

            mHeaderOrFooter = builder.mHeaderOrFooter

            mIsDraggable = builder.mIsDraggable

            mHasBeenAttachedToView = false

            // Set up the container
            val cardTag = mFragment.javaClass.canonicalName
            val container = FrameLayout(parent.mContext)
            // The id comes from ViewIdGenerator for this tag; attachFragment places the fragment
            // into the view with this id.
            container.setId(ViewIdGenerator.getViewId(cardTag))
            container.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            mContainer = container
            mCardTag = cardTag

            // Pass along the tag & parent.
            mFragment.mCardTag = cardTag
            mFragment.mCardsWrapper = parent
        }

        /**
         * Orders by mPosition only, so equal positions compare as 0 and the default -1 sorts
         * before any non-negative position.
         */
        override fun compareTo(other: CardsWrapper.Info): Int {
            return mPosition.compareTo(other.mPosition)
        }
    }

    /** Operations  */

    fun add(builder: CardsWrapper.Builder) {

        // The duplicate check runs before the card enters the map and the list. The card joins
        // mSortedInfo before its view is placed, and addCardViewToContainer skips it because its
        // container has no parent yet. attachFragment and hideFragment share one transaction, so
        // the fragment is committed already hidden.
        synchronized(sLock) {

            val cardInfo = CardsWrapper.Info(this@CardsWrapper, builder)

            ensureNoDuplicateCards(cardInfo)

            mSortedInfo.add(cardInfo)
            mCardsMap[cardInfo.mCardTag] = cardInfo

            addCardViewToContainer(cardInfo)

            attachFragment(cardInfo)
            hideFragment(cardInfo)

            finishUpdate()
        }
    }

    /**
     * Picks the header container for 0 and the footer container for 1; any other value leaves
     * container null and the !! below throws. The index is chosen among cards already in that
     * container, then capped by its child count.
     */
    fun addCardViewToContainer(cardInfo: CardsWrapper.Info) {
        val container: DragLinearLayout?

        when (cardInfo.mHeaderOrFooter) {
            0 -> container = mHeaderCardsContainer
            1 -> container = mFooterCardsContainer
            else -> container = null
        }

        cardInfo.mContainer.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Find the index among the cards already in the same container, -1 appends at the end.
        val previousWantedSpaceIndex = if (cardInfo.mPosition != -1) {
            // Example with positions 1, 3 and 5 already in the container and a new position 4: i=0
            // fails because 4 < 1 is false, i=1 fails because 4 < 3 is false, and i=2 passes
            // because 4 < 5 and 4 > 3, returning 2. A new 0 returns 0. A new 7, or a position
            // equal to an existing one such as 3, matches neither test and yields -1.
            run findIndex@{
                val previousCardsQuery = ListProcessor.on(mSortedInfo)
                // The new card is already in mSortedInfo, but its container has no parent yet, so
                // this test leaves it out.
                previousCardsQuery.filter{ listInfo -> listInfo.mContainer.getParent() === container }
                val previousCountsQuery = previousCardsQuery.asList();

                for (i in previousCountsQuery.indices) {
                    val curr = previousCountsQuery[i]

                    if (i == 0 && (cardInfo.compareTo(curr) < 0)) {
                        // sorts before the first card
                        return@findIndex 0
                    } else if (i > 0 && cardInfo.compareTo(curr) < 0
                            && cardInfo.compareTo(previousCountsQuery[i - 1]) > 0) { // fits between the previous and the current card
                        return@findIndex i
                    }
                }
                -1
            }
        } else {
            -1
        }

        // min keeps the index in range; -1 stays -1, which addView treats as an append. In the
        // example above, min(3, 2) = 2.
        val indexToAdd = Math.min(container!!.getChildCount(), previousWantedSpaceIndex)

        if (cardInfo.mIsDraggable) {
            val newView = cardInfo.mContainer
            container.addView(newView, indexToAdd)

            // Shift the draggable children indexes that follow the inserted view.
            val insertedIndex = container.indexOfChild(newView)
            // Entries are walked from last to first, so each key moves up before a lower entry is
            // written into its slot. Example: with keys 2 and 3 and an insertion at 2, key 3 is
            // copied to 4, then key 2 to 3; the new card then takes key 2 below.
            for (i in container.mDraggableChildren.size() - 1 downTo 0) {
                val key = container.mDraggableChildren.keyAt(i)
                if (key >= insertedIndex) {
                    container.mDraggableChildren.put(key + 1, container.mDraggableChildren.get(key))
                }
            }

            val view = cardInfo.mContainer

            if (container === view.parent) {
                // hook up the drag
                view.setOnTouchListener(container.DragHandleOnTouchListener(view))

                // The put below overwrites the entry that the shift loop left at this index.
                val drag = container.DraggableChild(null)

                // refresh its DraggableChild object at the index
                val viewIndex = container.indexOfChild(view)
                container.mDraggableChildren.put(viewIndex, drag)
            } else {
                Log.e("DragLinearLayout", view.toString() + " is not a child, cannot make draggable.")
            }
        } else {
            container.addView(cardInfo.mContainer, indexToAdd)
        }
    }

    fun ensureNoDuplicateCards(cardInfo: CardsWrapper.Info) {
        if (isAdded(cardInfo.mCardTag)) {
            throw IllegalStateException(String.format("Attempted to add duplicate card: %s.\n" + "Check your fragment transactions, check your fragment tags.", cardInfo.mCardTag))
        }
    }

    /**
     * hideFragment, showFragment and attachFragment do nothing once the FragmentManager is
     * destroyed, since no transaction can be started there. Otherwise they queue onto the pending
     * transaction without committing; callers commit with finishUpdate.
     */
    fun hideFragment(cardInfo: CardsWrapper.Info) {
        if (mFragmentManager.isDestroyed) {
            return
        }

        ensureTransaction()

        mCurrTransaction!!.hide(cardInfo.mFragment)
    }

    fun showFragment(cardInfo: CardsWrapper.Info) {
        if (mFragmentManager.isDestroyed) {
            return
        }

        ensureTransaction()

        mCurrTransaction!!.show(cardInfo.mFragment)
    }

    /**
     * Any fragment already registered under this tag is removed in the same transaction. The card
     * fragment then goes into its container through replace, which also removes anything else that
     * container held.
     */
    fun attachFragment(cardInfo: CardsWrapper.Info) {
        if (mFragmentManager.isDestroyed) {
            return
        }

        ensureTransaction()

        val card = cardInfo.mFragment
        val cardTag = cardInfo.mCardTag

        val prev = mFragmentManager.findFragmentByTag(cardTag) as CardFragment?
        if (prev != null) {
            mCurrTransaction!!.remove(prev)
            whenLoggable("CZFragmentRefactor", String.format("Removing fragment -> %s", cardTag))
        }

        whenLoggable("CZFragmentRefactor", String.format("Replacing fragment -> %s ", cardTag))

        mCurrTransaction!!.replace(cardInfo.mContainer.id, card, cardTag)
    }

    /**
     * Reuses the open transaction, so several queued operations commit together.
     */
    fun ensureTransaction() {
        if (mCurrTransaction == null) {
            mCurrTransaction = mFragmentManager.beginTransaction()
        }
    }

    /**
     * commitAllowingStateLoss lets the commit go through after the host has saved its state
     * instead of throwing, but such a change may not be restored. Does nothing when no transaction
     * is queued.
     */
    fun finishUpdate() {
        if (mCurrTransaction != null) {
            mCurrTransaction!!.commitAllowingStateLoss()
            mCurrTransaction = null
        }
    }

    /**
     * Acts once. When the footer is added to mParentView, it unregisters itself and, 2000 ms
     * later, installs mLayoutTransition on both containers. The header is added first and fails
     * the check. The Handler posts to the looper of the current thread, and both containers share
     * the one LayoutTransition.
     */
    override fun onChildViewAdded(parent: View, child: View) {

        if (parent == mParentView && child === mFooterCardsContainer) {
            mParentView!!.setOnHierarchyChangeListener(null)

            // Apply the layout transition to the containers after a delay.
            Handler().postDelayed({
                if (mHeaderCardsContainer != null && mFooterCardsContainer != null) {
                    mHeaderCardsContainer.setLayoutTransition(mLayoutTransition)
                    mFooterCardsContainer.setLayoutTransition(mLayoutTransition)
                }
            }, 2000)

        }

    }

    /**
     * Removal events are ignored.
     */
    override fun onChildViewRemoved(view: View, child: View) {
    }

    companion object {

        private const val MIN_COUNT = 2

        /**
         * One lock shared by every CardsWrapper instance, so operations on different wrappers also
         * wait for each other. JVM monitors are reentrant, so nested calls on the same thread,
         * such as add calling isAdded, do not block.
         */
        @JvmField
        val sLock = Any()

        @JvmStatic
        val minCount: Int
            get() = MIN_COUNT
    }
}
