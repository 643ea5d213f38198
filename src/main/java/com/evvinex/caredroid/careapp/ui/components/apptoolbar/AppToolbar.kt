/*
 * A custom app bar view whose left button either shows the current person's avatar, which opens an
 * edit action for that person, or a back icon, which sends a cancelled-edit close action for uri.
 * onPresenterShouldBind binds a presenter whose states reach onAppToolbarStateReceived, which
 * stores the person and beloved ids and loads the avatar with Picasso. A fling on the left button,
 * when there are at least two beloved ids, animates the button away and asks a view model for the
 * next person, then navigates to that person. applyMenu inflates tinted icon views and, when
 * search is enabled, a search icon that toggles search mode. Search is driven by a search
 * presenter whose close events return through onSearchEventReceived, and all navigation goes
 * through the hosting activity as ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.media.MediaDescriptionCompatApi21.Builder.obtainCurrentPersonViewModel
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent

import androidx.annotation.MenuRes
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import androidx.core.view.forEach
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.transition.activity
import androidx.transition.applyText
import androidx.transition.applyVisibility
import androidx.transition.convertAttrResToColorRes
import androidx.transition.getRequestCreator
import androidx.transition.toast

import com.evvinex.caredroid.CareDroidPicasso.AvatarCircleTransform
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentViewAppBar
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexModuleResult
import com.evvinex.caredroid.careapp.ui.modules.common.EvviNexViewDelegateInteractions
import com.evvinex.caredroid.careapp.ui.modules.search.SearchEvent
import com.evvinex.caredroid.careapp.ui.modules.search.SearchPresenter
import com.evvinex.caredroid.careapp.ui.modules.search.SearchState
import com.evvinex.caredroid.careapp.ui.modules.search.SearchViewDelegate
import com.evvinex.caredroid.lifecycle.AndroidViewLifecycleOwner
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

/**
 * An AppToolbar is a complex Component that displays a simple layout in order to allow one-click access for its menu
 * items with optional standard toolbar buttons (back and a avatar button to display caregiver/avatar).
 */
class AppToolbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ComponentViewAppBar(context, attrs, defStyleAttr), EvviNexViewDelegateInteractions {
    /* Menu properties */
    internal lateinit var navigationType: AppToolbarNavigationType
    /**
     * Read from the appToolbarSearchEnabled attribute; when false, applyMenu adds no search icon
     * and onPresenterShouldBind leaves the search presenter and delegate unset.
     */
    private var searchEnabled = false
    /**
     * Resolved once at construction from the theme's colorControlNormal; it tints the default
     * avatar when a person has no avatar or the avatar fails to load.
     */
    private val fallbackAvatarTintColor = themedContext.convertAttrResToColorRes(R.attr.colorControlNormal)

    /* Lifecycle & presenters */
    val viewLifecycleOwner: AndroidViewLifecycleOwner = AndroidViewLifecycleOwner()
    /**
     * Set by onPresenterShouldBind; stays null while no hosting activity is found.
     */
    internal var toolBarPresenter: AppToolbarPresenter? = null

    /**
     * Null when the view is not hosted in a FragmentActivity, in which case onPresenterShouldBind
     * binds nothing.
     */
    val presenterLifecycleOwner: FragmentActivity?
        get() = this.activity()

    /**
     * Used by the back action and by person switching; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var uri: Uri

    /* Dynamic View triggers */
    var titleText: String? = null
        set(value) {
            field = value
            // Writes straight to the title view, so a null title clears the shown text.
            titleView.text = value
        }

    var subtitleText: String? = null
        set(value) {
            field = value
            subTitleView.applyText(value)
        }

    /* Internal state representation */
    private lateinit var searchPresenter: SearchPresenter
    private lateinit var searchViewDelegate: SearchViewDelegate
    /**
     * Told of every search-mode change before the views switch, whether the change came from the
     * search icon or from a closing search event.
     */
    var searchCallback: SearchCallback? = null

    /**
     * The last person from a PersonReady state; while it is null, tapping the avatar button does
     * nothing.
     */
    private var person: Person? = null
    /**
     * Ids from the same state; with fewer than two, the swipe to switch person is ignored.
     */
    private var belovedIds: List<Long> = emptyList()

    /* Swipe gesture detector & handling */
    //region Swipe properties
    private val verticalSwipeGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // The swipe window, in pixels along one axis; only positive distances fall in it, so only
        // downward or rightward flings switch person.
        private val minScroll = 100f
        private val maxScroll = 1000f

        // override the onFling we are interested in
        override fun onFling(
                startEvent: MotionEvent,
                endEvent: MotionEvent,
                velocityX: Float,
                velocityY: Float
        ): Boolean {
            val distanceY = endEvent.y - startEvent.y
            val distanceX = endEvent.x - startEvent.x

            when {
                // Vertical is checked first, so a fling 150 down and 300 right animates along Y; a
                // fling 50 down and 1200 right matches neither and does nothing.
                distanceY in minScroll..maxScroll -> startPersonTransition(vertical = true)
                distanceX in minScroll..maxScroll -> startPersonTransition(vertical = false)
            }

            // Always reports the fling as consumed, even when neither distance falls in the
            // window.
            return true
        }
    }

    /**
     * Fed only by the left button's touch listener, which is set in onFinishInflate.
     */
    private val gestureDetector = GestureDetector(context, verticalSwipeGestureListener)
    //endregion

    init {
        // Read custom attributes
        attrs?.let { attrs ->
            val attributes = context.obtainStyledAttributes(
                    attrs,
                    com.evvinex.caredroid.careapp.R.styleable.AppToolbar
            )

            // Index 1: navigation type, index 0: search enabled
            val enumAsInt = attributes.getInt(com.evvinex.caredroid.careapp.R.styleable.AppToolbar_appToolbarNavigationType, AppToolbarNavigationType.AVATAR.ordinal)
            // The attribute's int is used directly as an ordinal, so the XML enum values must
            // follow AppToolbarNavigationType's declaration order; without attrs, navigationType
            // stays unassigned and onFinishInflate throws when it reads it.
            this.navigationType = AppToolbarNavigationType.values()[enumAsInt]
            this.searchEnabled = attributes.getBoolean(com.evvinex.caredroid.careapp.R.styleable.AppToolbar_appToolbarSearchEnabled, false)

            // The TypedArray must be recycled once its values are read.
            attributes.recycle()
        }

        setTag(1333226389, true)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Configure click behaviors
        leftToolbarBtnRoot.setOnClickListener {
            // AVATAR opens the edit action for the shown person with zero enter and return
            // animations; BACK sends the cancelled-edit close action built from uri, both as the
            // person and as the target.
            when (navigationType) {
                AppToolbarNavigationType.AVATAR -> person?.let { target ->
                    ModuleUri.performActionEdit()
                            .apply {
                                withParcelableArgument("enter_activity_options", ActivityAnimationOptions.create(0, 0))
                                withParcelableArgument("return_activity_options", ActivityAnimationOptions.create(0, 0))
                            }
                            .forPerson(target.localId)
                            .on("evvinex")
                            .build()
                            .also(::navigateTo)
                }

                AppToolbarNavigationType.BACK -> ModuleUri.performActionEditCloseCancelled()
                        .forPerson(uri)
                        .on(uri)
                        .build()
                        .also(::navigateTo)
            }.let { /* Make sure the when case is exhaustive */ }
        }

        // Apply the GestureDetector to the left button
        leftToolbarBtnRoot.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

        // Set sub-title to null by default
        subtitleText = null

        // Show the back icon for the back navigation type
        if (navigationType == AppToolbarNavigationType.BACK) {
            // Only BACK replaces the icon here; for AVATAR, the image comes later from
            // onAppToolbarStateReceived.
            leftToolbarBtn.setImageResource(R.drawable.icon_back)
        }
    }

    /**
     * Held in a field so the Picasso Target stays strongly reachable, since Picasso keeps targets
     * weakly; a load failure falls back to the tinted default icon.
     */
    private val personBitmapCallback = object : Target {
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) = applyDefaultPersonAvatar(fallbackAvatarTintColor)
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            applyPersonAvatar(BitmapDrawable(resources, bitmap))
        }
    }

    internal fun onAppToolbarStateReceived(state: ViewState) {
        // State types other than PersonReady are ignored.
        if (state is AppToolbarState.PersonReady) {
            val person = state.person
            val belovedIds = state.belovedIds
            this.person = person
            this.belovedIds = belovedIds

            // A null medium avatar skips the load and shows the default icon at once.
            val avatarMedium = person.contact.avatarMedium
            if (avatarMedium != null) {
                getRequestCreator(avatarMedium)!!
                        .transform(AvatarCircleTransform())
                        .into(personBitmapCallback)
            } else {
                applyDefaultPersonAvatar(fallbackAvatarTintColor)
            }
        }
    }

    internal fun onSearchEventReceived(event: ViewEvent) {
        if (event is SearchEvent.SearchClosed) {
            // Only the closed event is handled; it hides the search anchor and restores the
            // standard content.
            applySearchMode(false)
        }
    }

    private fun startPersonTransition(vertical: Boolean) {
        // Avoid switching person if there is only one beloved (ie only one member)
        if (belovedIds.size < 2) return

        // Fading out the left toolbar button
        ObjectAnimator.ofFloat(leftToolbarBtn, "alpha", 0.25f).apply {
            // The fade runs 200 ms and the translation 300 ms in parallel, so loadNextPerson
            // starts when the fade ends while the button is still moving.
            duration = 200L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    // When the fade out is over, switch to the next person
                    loadNextPerson()
                }

                override fun onAnimationRepeat(animator: Animator) = Unit
                override fun onAnimationCancel(animator: Animator) = Unit
                override fun onAnimationStart(animator: Animator) = Unit
            })
        }.also { fadeOutAnims ->
            val bounceProp = if (vertical) "translationY" else "translationX"
            // Target is the button's current translation plus its size along the swipe axis, e.g.
            // translationY = 0 and height = 48 give 48, pushing it about one button length away.
            val itemTriggerLocation = if (vertical) {
                leftToolbarBtn.translationY
            } else {
                leftToolbarBtn.translationX
            } + if (vertical) {
                leftToolbarBtn.height
            } else {
                leftToolbarBtn.width
            }
            val translate = ObjectAnimator.ofFloat(
                    leftToolbarBtn,
                    bounceProp,
                    itemTriggerLocation
            ).apply {
                duration = 300L
            }

            // Perform animations together
            AnimatorSet().apply {
                playTogether(translate, fadeOutAnims)
                // Runs after both animators finish at 300 ms, putting the button back in place and
                // at full opacity for the next person's avatar.
                doOnEnd {
                    leftToolbarBtn.alpha = 1f
                    leftToolbarBtn.translationX = 0f
                    leftToolbarBtn.translationY = 0f
                }
            }.also {
                it.start()
            }
        }
    }

    private fun loadNextPerson() {
        // The person arrives in a callback that may come after the view has left the window; the
        // attach check then drops it.
        obtainCurrentPersonViewModel().loadNextPerson { newPerson: Person ->
            // Only switch while the toolbar is still displayed
            if (isAttachedToWindow) {
                context.toast(
                        context.getString(
                                R.string.app_toolbar_layout_switching_profile,
                                newPerson.contact.bestFitName
                        )
                )

                // Wraps a select-person result for the new person, addressed to everyone, which
                // the view action below carries.
                val moduleResultUri = ModuleUri.perform(EvviNexModuleResult.action)
                        .apply {
                            withParcelableArgument(
                                    EvviNexModuleResult.action,
                                    EvviNexModuleResult.selectPerson(newPerson.localId, true)
                            )
                        }
                        .forEveryone()
                        .build()

                // Opens the view action for the new person on the entity named by the current uri,
                // sent through the activity's module callback.
                ModuleUri.performActionView()
                        .apply { withModuleResultUri(moduleResultUri) }
                        .forPerson(newPerson.localId)
                        .on(ModuleUri.getEntityName(uri))
                        .build()
                        .also { moduleCallback.onModuleActionAsked(it) }
            }
        }
    }

    private fun applyPersonAvatar(avatar: Drawable) {
        // The image is cleared to transparent so that only the circular bitmap, set as the
        // background, shows.
        leftToolbarBtn.setImageResource(android.R.color.transparent)
        leftToolbarBtn.background = avatar
    }

    /**
     * This will apply the default styled avatar to the profile pic
     */
    fun applyDefaultPersonAvatar(avatarColor: Int) {
        // Reverses applyPersonAvatar: the background is removed, and the profile icon is set and
        // tinted with SRC_ATOP, so the color replaces the icon's own colors while keeping its
        // shape.
        with(leftToolbarBtn) {
            background = null
            setImageResource(R.drawable.icon_profile)
            setColorFilter(avatarColor, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * To apply a menu to this component, you should inflate it instead of using the fakeMenu API.
     *
     * This method exists to apply tint to the menu.
     */
    fun applyMenu(
            @MenuRes menuId: Int,
            consumer: AppToolbarMenuItemClickListener
    ) {
        // Parse menu and update cache
        fakeMenu = parseMenu(menuId)

        // The search icon is added before the menu items, so it comes first in menuLayout.
        if (searchEnabled) {
            inflateTintedToolbarIcon().apply {
                setIcon(ContextCompat.getDrawable(themedContext, R.drawable.icon_search))
                imageButton.setOnClickListener { applySearchMode(true) }
            }.also { menuLayout.addView(it) }
        }

        fakeMenu.forEach { item ->
            inflateTintedToolbarIcon().apply {
                setIcon(item.icon)

                // Forward click events to the consumer
                imageButton.setOnClickListener { consumer.onMenuItemClicked(this, item.itemId) }

                // Apply initial visibility
                applyVisibility(item.isVisible)
            }.also {
                // Make sure to add it to the layout
                menuLayout.addView(it)

                // Cached by item id; two items with the same id leave both views in the layout but
                // only the later one in the cache.
                menuCache.put(item.itemId, it)
            }
        }
    }


    fun inflateTintedToolbarIcon(): AppToolbarIconView {
        // With attachToRoot false, the view gets menuLayout's layout params but is added by the
        // caller; the layout's root must be an AppToolbarIconView, or the cast throws.
        val appToolbarIconView = LayoutInflater.from(themedContext).inflate(
                R.layout.app_toolbar_menu_item,
                menuLayout,
                false
        ) as AppToolbarIconView

        appToolbarIconView.imageButton.apply {
            // The tint color is resolved on each call from the theme's colorControlNormal.
            val tintColor = themedContext.convertAttrResToColorRes(R.attr.colorControlNormal)
            setColorFilter(tintColor)
        }

        return appToolbarIconView
    }

    fun applySearchMode(enabled: Boolean) {
        // The callback hears of the change before the views switch.
        searchCallback?.onSearchToggled(enabled)
        if (!enabled) {
            toolbarSearchAnchor.visibility = GONE
            toolbarStandardContent.visibility = VISIBLE
        } else if (enabled) {
            toolbarSearchAnchor.visibility = VISIBLE
            toolbarStandardContent.visibility = GONE
            // searchPresenter is only set by onPresenterShouldBind when search is enabled, so
            // entering search mode before binding throws UninitializedPropertyAccessException.
            searchPresenter.pushState(SearchState.SearchStart)
        }
    }

    /**
     * Binds the toolbar's presenters, kept in the hosting activity's view model store, to
     * [lifecycleOwner] (the view lifecycle of the fragment showing this toolbar): the toolbar
     * presenter's states update the person shown and, when search is enabled, the search view in
     * the search anchor is bound to its presenter, whose closing event leaves search mode.
     */
    fun onPresenterShouldBind(lifecycleOwner: LifecycleOwner) {
        // Without a hosting FragmentActivity nothing is bound, and toolBarPresenter stays null.
        val storeOwner = presenterLifecycleOwner ?: return
        val presenter = AppToolbarPresenterProvider(null, storeOwner, storeOwner, null, this).invoke()
        toolBarPresenter = presenter
        // States reach onAppToolbarStateReceived through AppToolbarStateFunction.
        presenter.bind(lifecycleOwner, AppToolbarStateFunction(this))
        if (searchEnabled) {
            searchPresenter = AppToolbarSearchPresenterProvider(null, storeOwner, storeOwner, null).invoke()
            searchViewDelegate = SearchViewDelegate(lifecycleOwner, toolbarSearchAnchor)
            searchViewDelegate.moduleCallback = moduleCallback
            searchPresenter.bind(searchViewDelegate)
            // Search events come back through AppToolbarEventFunction to onSearchEventReceived.
            searchViewDelegate.propagateEventsTo(AppToolbarEventFunction(this))
        }
    }

    /**
     * Implemented by whoever sets searchCallback; expanded is true when search mode is entered and
     * false when it is left.
     */
    interface SearchCallback {
        fun onSearchToggled(expanded: Boolean)
    }

    override fun navigateTo(targetUri: Uri) {
        // Every navigation from this toolbar goes through the hosting activity's module callback.
        moduleCallback.onModuleActionAsked(targetUri)
    }

    /**
     * The hosting activity must implement ModuleCallback; any other activity, or none at all,
     * makes the cast throw.
     */
    override val moduleCallback: ModuleCallback
        get() = this.activity() as ModuleCallback
}
