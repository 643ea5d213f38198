/*
 * Binds a CardConfig onto one card layout. The views are looked up once, and every assignment of
 * cardConfig runs bind, which styles the card from its type and then shows, hides or fills each
 * part. Expansion state lives in the config's transientConfig. canCollapseItem combines its Hide
 * type with its target list to pick the parts to hide, and the toggle listener flips that state in
 * place and reapplies only the collapsible parts. Whether the expansion type is None decides if
 * clicks go to the toggle listener or to contentClickListener. showOverlay starts the
 * RevealRunnable, OverlayFadeInListener and OverlaySetEndListener chain, which shows the config's
 * overlays one after another.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.transition.applyVisibility
import androidx.transition.createVectorDrawable
import androidx.transition.getCompatColor
import androidx.transition.getSmallIcon
import androidx.transition.hide
import androidx.transition.setInvisible
import androidx.transition.show
import androidx.transition.toSpannedHtml
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion.CardExpansion
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion.ExpansionType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.item.CardItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.type.CardType
import com.evvinex.caredroid.careapp.ui.view.RoundedFrameLayout
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Picasso
import com.talmetec.amalia.ui.ViewItem
import com.walmart.caredroid.R

/**
 * cardViewRoot is handed to ViewItem, and every findViewById below resolves against it, so the
 * layout must provide all of these ids.
 */
class CardViewItem(cardConfig: CardConfig, cardViewRoot: View,
    id: Int? = null)
    : ViewItem(cardViewRoot) {
    /**
     * Assigning a config rebinds the whole card at once; in this class the setter is the only
     * caller of bind.
     */
    var cardConfig: CardConfig = cardConfig
        set(value) {
            field = value
            bind(value)
        }

    /**
     * Full-card click target. applyExpansionButton sets whether it is clickable,
     * applyExpansionClickListeners sets its listener, and showOverlay turns its clicks off.
     */
    val cardRootClickable = findViewById<FrameLayout>(R.id.card_design_playground_clickable_root)

    val cardView = findViewById<MaterialCardView>(R.id.card_design_playground_root)
    private val cardViewRootContent = findViewById<LinearLayout>(R.id.card_design_playground_root_content)
    val headingRoot = findViewById<LinearLayout>(R.id.card_design_playground_heading_root)
    val subHeading = findViewById<TextView>(R.id.card_design_playground_subheading)
    val headline = findViewById<TextView>(R.id.card_design_playground_headline)
    val headlineRoot = findViewById<LinearLayout>(R.id.card_design_playground_headline_root)
    val expansionBtn = findViewById<TextView>(R.id.card_design_playground_header_expansion_btn)
    val icon = findViewById<ImageView>(R.id.card_design_playground_header_icon)
    val banner = findViewById<ImageView>(R.id.card_design_playground_banner)
    val bodyMain = findViewById<TextView>(R.id.card_design_playground_body_main)
    val btnDivider = findViewById<Space>(R.id.card_design_playground_btn_divider)
    val secondaryBtn = findViewById<TextView>(R.id.card_design_playground_secondary_btn)
    val primaryBtn = findViewById<TextView>(R.id.card_design_playground_primary_btn)
    val customContentRoot = findViewById<FrameLayout>(R.id.card_design_playground_custom_content_root)
    /**
     * Container that showOverlay adds overlay content to; bind keeps its corner radius equal to
     * the card's.
     */
    val overlayRoot = findViewById<RoundedFrameLayout>(R.id.card_design_playground_overlay_root)

    /**
     * A reference back to the listener that fires whenever the user toggles this card's expansion.
     */
    var externalToggleExpansionListener: OnToggleExpansionListener? = null

    /**
     * When we toggle this card, we create a new [CardExpansion] object with the complement of the
     * current expansion, and rebind the collapsible parts of this view item to reflect the new state.
     */
    val toggleExpansionListener = ToggleExpansionClickListener()

    /**
     * Read from the config on every access, so it follows both a newly assigned cardConfig and the
     * in-place change made by the toggle listener.
     */
    val currentExpansion: CardExpansion
        get() = cardConfig.transientConfig.expansion

    /**
     * Loaded once and reused by applyExpansionButton, which picks one of them by the expansion
     * type's drawableId.
     */
    val downArrow: VectorDrawableCompat = context.getSmallIcon(R.drawable.icon_expand)
    val upArrow: VectorDrawableCompat = context.getSmallIcon(R.drawable.icon_collapse)

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the view
     * lookups, the toggle listener and the arrow drawables, because bind reads all of them.
     */
    init {
        // Runs the setter once all views are found, which binds the initial config
        this.cardConfig = cardConfig
    }

    /**
     * The expansion button and the type styling come first. applyExpansionClickListeners runs
     * after applyExpansionButton, so the listeners it sets are applied last. The button gets the
     * complement of the stored type, so a stored type T shows the label and arrow of T's
     * complement.
     */
    fun bind(config: CardConfig) {
        applyExpansionButton(currentExpansion.type.complement)
        applyCardViewType(config.type)

        // Custom content has no apply method of its own; here and in onClick it is only shown or
        // hidden, never filled.
        if (canCollapseItem(CardItem.CustomContent)) {
            customContentRoot.hide()
        } else {
            customContentRoot.show()
        }

        applySubheading()
        applyHeadline()
        applyBanner()
        applyBody()
        applyIcon()
        applyButtons()
        applyExpansionClickListeners()
        // The card view is shown on every bind, whatever its earlier state.
        cardView.show()

        // Match the overlay's corner radius to the card's
        overlayRoot.cornerRadius = config.type.cornerRadius
    }

    /**
     * The subheading is never passed to canCollapseItem, so expansion never hides it.
     */
    fun applySubheading() {
        // Update the subheading
        subHeading.applyVisibility(cardConfig.subheading != null)
        // A null subheading hides the view and also clears any text left from an earlier config.
        subHeading.text = cardConfig.subheading ?: ""
    }

    /**
     * When collapsed, the whole headline root is hidden. Otherwise the root is shown and the
     * headline inside it appears only when it has text, so a null headline leaves an empty root
     * visible.
     */
    fun applyHeadline() {
        // Update the headline
        when {
            canCollapseItem(CardItem.Headline) -> headlineRoot.hide()
            else -> {
                headlineRoot.show()
                headline.applyVisibility(cardConfig.headline != null)
                headline.text = cardConfig.headline ?: ""
            }
        }
    }

    fun applyIcon() {
        // Update the icon
        val iconResId = cardConfig.icon?.id

        // With no icon id the earlier background drawable stays on the view; only the visibility
        // call below hides it.
        if (iconResId != null) {
            val drawable = context.createVectorDrawable(iconResId)
            cardConfig.icon?.tintId?.let {
                drawable.setTint(context.getCompatColor(it))
            }
            icon.setBackground(drawable)
        }

        icon.applyVisibility(cardConfig.icon?.id != null)
    }

    fun applyButtons() {
        // Update buttons
        val primaryButton = cardConfig.buttons.firstOrNull { it.type == CardButtonTypeImpl.Primary }
        // Only the first button of each type is used, and later ones of the same type are ignored.
        // Example: buttons [Primary A, Primary B] show A alone, with no divider and no secondary
        // button.
        val secondaryButton = cardConfig.buttons.firstOrNull { it.type == CardButtonTypeImpl.Secondary }

        // Hide the buttons if they can be collapsed
        if (canCollapseItem(CardItem.Buttons)) {
            primaryBtn.hide()
            secondaryBtn.hide()
            btnDivider.hide()
        } else {
            // Only show the divider if there are two buttons.
            btnDivider.applyVisibility(primaryButton != null && secondaryButton != null)

            primaryBtn.applyVisibility(primaryButton != null)
            primaryButton?.apply {
                primaryBtn.text = text
                // Here icon is the button's own drawable resource, placed at the start of the
                // text; a 0 means no drawable at that position.
                primaryBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            }

            secondaryBtn.applyVisibility(secondaryButton != null)
            secondaryButton?.apply {
                secondaryBtn.text = text
                secondaryBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            }
        }
    }

    /**
     * Body, banner, headline, buttons and custom content are the parts that canCollapseItem can
     * hide.
     */
    fun applyBody() {
        // Update the body if it's not currently being hidden by expansion behavior
        when {
            canCollapseItem(CardItem.Body) -> bodyMain.hide()
            else -> {
                bodyMain.applyVisibility(cardConfig.body != null)
                cardConfig.body?.let {
                    // The body string is parsed as HTML into styled text by the toSpannedHtml
                    // extension.
                    bodyMain.text = it.toSpannedHtml(63)
                }
            }
        }
    }

    /**
     * The banner is visible when either source is set. When neither is set it is hidden but keeps
     * whatever image it held.
     */
    fun applyBanner() {
        // Update the banner
        when {
            canCollapseItem(CardItem.Banner) -> banner.hide()
            else -> {
                banner.applyVisibility(cardConfig.bannerId != null || cardConfig.bannerVectorId != null)
                // bannerId is loaded through Picasso; bannerVectorId is set directly as an image
                // resource.
                cardConfig.bannerId?.let { Picasso.get().load(it).into(banner) }
                cardConfig.bannerVectorId?.let { banner.setImageResource(it) }
            }
        }
    }

    /**
     * Colors in CardType are resource ids resolved through getCompatColor; elevation and corner
     * radius are applied as given.
     */
    fun applyCardViewType(type: CardType) {
        // Update the card type styles
        // Set the user content padding to 0.
        cardView.setContentPadding(0, 0, 0, 0)
        cardView.cardElevation = type.elevation
        cardView.radius = type.cornerRadius
        cardView.setCardBackgroundColor(context.getCompatColor(type.backgroundColor))
        subHeading.setTextColor(context.getCompatColor(type.subheadingColor))
    }

    fun applyExpansionButton(type: ExpansionType) {
        val isClickable = type == ExpansionTypeImpl.Show
        val isVisible = type != ExpansionType.None

        // Only ExpansionTypeImpl.Show makes the whole card clickable, while the heading is
        // clickable for any type except None. Example: with a Hide type the heading takes taps but
        // the card root does not.
        cardRootClickable.isClickable = isClickable
        cardRootClickable.isFocusable = isClickable
        headingRoot.setClickable(isVisible)
        headingRoot.setFocusable(isVisible)

        when (type) {
            ExpansionType.None -> expansionBtn.setInvisible()
            else -> {
                expansionBtn.show()
                expansionBtn.setText(type.textId)
                // The arrow is placed at the end of the button text. Any drawableId other than the
                // two arrows makes error() throw IllegalStateException.
                expansionBtn.setCompoundDrawablesRelative(null, null, when (type.drawableId) {
                    R.drawable.icon_expand -> downArrow
                    R.drawable.icon_collapse -> upArrow
                    else -> error("Unknown drawable id")
                }, null)
            }
        }
    }

    /**
     * What a tap on the card does when its expansion cannot be toggled (the list's content click);
     * null leaves such a card without a click.
     */
    var contentClickListener: View.OnClickListener? = null

    /**
     * Listeners are only changed by bind. Assigning contentClickListener later has no effect until
     * the next bind.
     */
    fun applyExpansionClickListeners() {
        // The expansion listens for clicks only when it can be toggled; otherwise the card root
        // keeps the content click.
        val disableClickListener = currentExpansion.type == ExpansionType.None
        if (disableClickListener) {
            cardRootClickable.setOnClickListener(contentClickListener)
            headingRoot.setOnClickListener(null)
        } else if (!disableClickListener) {
            // Android's setOnClickListener marks a view clickable when it is given a listener, so
            // in bind this step can leave both views clickable even where applyExpansionButton
            // cleared them.
            cardRootClickable.setOnClickListener(toggleExpansionListener)
            headingRoot.setOnClickListener(toggleExpansionListener)
        }
    }

    /**
     * True only when the stored type is ExpansionTypeImpl.Hide and the item is one of the
     * expansion targets; with any other type nothing collapses. Example: Hide with targets {Body,
     * Banner} hides the body and banner while the headline, buttons and custom content stay shown.
     */
    fun canCollapseItem(item: CardItem): Boolean {
        return currentExpansion.type == ExpansionTypeImpl.Hide && cardConfig.transientConfig.expansion.targets.cardItems.contains(item)
    }

    /**
     * Inner class, so it reads and changes the outer item's current config rather than one
     * captured when it was created.
     */
    inner class ToggleExpansionClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // The type is flipped just below, so passing the pre-click type gives the button the
            // complement of the new stored type, the same state bind would give it.
            applyExpansionButton(currentExpansion.type)

            val transientConfig = cardConfig.transientConfig

            // Update the expansion with complement type
            val complement =  transientConfig.expansion.type.complement
            // The expansion is replaced on the shared config object without going through the
            // cardConfig setter. Anyone holding the same CardConfig sees the new state, and bind
            // does not run.
            transientConfig
                .expansion = CardExpansion(complement, transientConfig.expansion.targets)

            // Only the collapsible parts are reapplied; the subheading, icon, styling and click
            // listeners keep their current state.
            applyBody()
            applyBanner()

            if (canCollapseItem(CardItem.CustomContent)) {
                customContentRoot.hide()
            } else {
                customContentRoot.show()
            }

            applyHeadline()
            applyButtons()

            // Reports the new state: true only when the flipped type is ExpansionTypeImpl.Show.
            externalToggleExpansionListener?.onExpansionToggled(currentExpansion.type == ExpansionTypeImpl.Show)
        }
    }

    /**
     * Shows the overlay at overlayIndex. RevealRunnable and the listeners it starts call this
     * method again with the next index after promptDuration, and call promptIsOver after the last
     * overlay.
     */
    fun showOverlay(overlayIndex: Int, promptDuration: Long, promptIsOver: () -> Unit) {
        // An index outside the config's overlays throws here, before anything is inflated.
        val overlay = cardConfig.overlays[overlayIndex]
        val inflated = CareDroidTheme.from(context).inflate(R.layout.list_item_card_system_overlay, overlayRoot, false)
        val overlayContentRoot = inflated.findViewById<ConstraintLayout>(R.id.card_design_playground_overlay_content_root)
        val subheading = overlayContentRoot.findViewById<TextView>(R.id.card_design_playground_overlay_content_subheading)
        val headline = overlayContentRoot.findViewById<TextView>(R.id.card_design_playground_overlay_content_headline)
        val icon = overlayContentRoot.findViewById<ImageView>(R.id.card_design_playground_overlay_content_icon)

        subheading.text = overlay.subheader
        headline.text = overlay.headline
        overlay.icon?.let { icon.setImageDrawable(ContextCompat.getDrawable(context, it)) }
        overlay.iconTint?.let { icon.setColorFilter(getColor(it)) }

        // Each call adds another content view to overlayRoot; nothing in this chain removes the
        // earlier ones.
        overlayRoot.addView(overlayContentRoot)
        overlayRoot.show()

        // While the overlay is shown, it takes the clicks instead of the card.
        cardRootClickable.isClickable = false
        // Nothing in the overlay chain makes the card root clickable again; a later bind sets it
        // through applyExpansionButton.
        overlayRoot.isClickable = true

        // The circular reveal lasts 400 ms and starts at once; the fade-ins in
        // OverlayFadeInListener begin when it ends.
        val revealAnimDuration = 400L
        val revealAnimDelay = 0L
        val revealColorResId = overlay.revealColorId

        // Only reveal the overlay content if it isn't visible yet
        if (overlayContentRoot.visibility == View.GONE || overlayContentRoot.visibility == View.INVISIBLE) {
            // Begin the overlay animation once the view is measured
            OneShotPreDrawListener.add(overlayContentRoot, RevealRunnable(overlayContentRoot, overlayContentRoot, revealAnimDelay, revealAnimDuration, revealColorResId,
                this, subheading, headline, icon, promptDuration, overlayIndex, promptIsOver))
            // The view is made visible now. The pre-draw listener then runs the reveal once,
            // before the next draw, when the view is measured.
            overlayContentRoot.applyVisibility(true)
        }
    }

    /**
     * Fired by the toggle listener after each flip, with true when the card is now in the Show
     * state.
     */
    interface OnToggleExpansionListener {
        fun onExpansionToggled(expanded: Boolean)
    }
}
