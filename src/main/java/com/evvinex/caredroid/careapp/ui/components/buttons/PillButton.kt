/*
 * Builds a pill-shaped button whose text, icon and background colours change with the pressed,
 * enabled and disabled states. Colours, text appearance, min width and two flags come from the
 * PillButton styleable, with theme colours as fallbacks. The init block reads everything once and
 * recycles the typed array. After that, onAttachedToWindow applies fixed padding, onMeasure adds
 * the vertical pill margin to the layout params on the first measure, and onDraw can stroke a
 * rounded outline. The outline shares the label's colour because onDraw copies currentTextColor
 * into contourPaint.
 */
package com.evvinex.caredroid.careapp.ui.components.buttons

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatButton
import androidx.transition.convertAttrResToColorRes
import androidx.transition.convertAttrResToThemeRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.evvinex.caredroid.careapp.ui.components.R

/**
 * Each subclass passes its own style attribute as defStyleAttr, so each variant takes its default
 * values from its own theme style.
 */
@UiThread
abstract class PillButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    @Px
    private var pillButtonMarginVertical = 0

    @Px
    private var pillButtonPaddingVertical = 0

    @Px
    private var pillButtonPaddingHorizontal = 0

    @Px
    private var pillButtonMinWidth = 0

    @Px
    private var pillButtonCornerRadius = 0f

    /**
     * Stroke paint for the outline; onDraw overwrites its colour on every draw, so the colour set
     * in init lasts only until the first draw.
     */
    private var contourPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Outline stroke width in pixels, also used as the inset of the outline rectangle in onDraw.
     */
    private val borderWidth = 3

    /**
     * Reused on every draw so onDraw allocates no rectangle.
     */
    private val boundingBox = RectF()
    private var drawContourOnly = false
    private var pillButtonWithoutBottomMargin = false

    /**
     * Keeps the margins from the layout so the pill margin is added once, not again on every
     * measure pass.
     */
    private var requestedMarginsInitialized = false
    private var requestedLeftMargin = 0
    private var requestedTopMargin = 0
    private var requestedRightMargin = 0
    private var requestedBottomMargin = 0

    init {
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.PillButton,
            defStyleAttr,
            0
        )

        // These sizes come straight from dimension resources, so a single view cannot override
        // them, except min width through android:minWidth.
        pillButtonCornerRadius = resources.getDimensionPixelSize(R.dimen.pill_button_corner_radius).toFloat()
        pillButtonMarginVertical = resources.getDimensionPixelSize(R.dimen.pill_button_margin_vertical)
        pillButtonPaddingVertical = resources.getDimensionPixelSize(R.dimen.pill_button_padding_vertical)
        pillButtonPaddingHorizontal = resources.getDimensionPixelSize(R.dimen.pill_button_padding_horizontal)
        pillButtonMinWidth = resources.getDimensionPixelSize(R.dimen.pill_button_min_width)

        val textAppearanceDefaultStyle = context.convertAttrResToThemeRes(R.attr.textAppearanceButton)
        // An android:textAppearance set on the view or its style wins; otherwise the theme's
        // textAppearanceButton style is used.
        val textAppearanceStyle = attributes.getResourceId(R.styleable.PillButton_android_textAppearance, textAppearanceDefaultStyle)
        setTextAppearance(textAppearanceStyle)

        val colorPrimary = context.convertAttrResToColorRes(R.attr.colorPrimary)
        val colorSurface = context.convertAttrResToColorRes(R.attr.colorPrimaryVariant)
        val colorOnSurface = context.convertAttrResToColorRes(R.attr.colorOnPrimary)
        val colorOnSurfaceDisabled = context.convertAttrResToColorRes(R.attr.colorDisabled)

        val pillColorContourOnly = attributes.getColor(R.styleable.PillButton_pillButtonColorOnSurface, colorOnSurface)

        contourPaint.run {
            this.style = Paint.Style.STROKE
            this.strokeWidth = borderWidth.toFloat()
            this.color = pillColorContourOnly
            this.isDither = true
        }

        // Removes the state-driven animator, such as the press elevation of the default button
        // style, so state shows only through colour.
        stateListAnimator = null
        isClickable = true

        // ColorStateList picks the first row whose states match, so pressed is checked before
        // enabled; a view that is neither pressed nor enabled falls to the third row.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val colorsOnSurface = intArrayOf(
            attributes.getColor(R.styleable.PillButton_pillButtonColorOnSurfacePressed, colorPrimary),
            attributes.getColor(R.styleable.PillButton_pillButtonColorOnSurface, colorOnSurface),
            attributes.getColor(R.styleable.PillButton_pillButtonColorOnSurfaceDisabled, colorOnSurface)
        )
        val colorsOnSurfaceStateList = ColorStateList(states, colorsOnSurface)
        setTextColor(colorsOnSurfaceStateList)
        // The left icon is tinted with the same state colours as the text.
        compoundDrawableTintList = colorsOnSurfaceStateList

        val colorsSurface = intArrayOf(
            attributes.getColor(R.styleable.PillButton_pillButtonColorSurfacePressed, colorSurface),
            attributes.getColor(R.styleable.PillButton_pillButtonColorSurface, colorPrimary),
            attributes.getColor(R.styleable.PillButton_pillButtonColorSurfaceDisabled, colorOnSurfaceDisabled)
        )

        // An android:minWidth from the layout or style overrides the pill_button_min_width
        // dimension.
        minWidth = attributes.getDimensionPixelSize(R.styleable.PillButton_android_minWidth, pillButtonMinWidth)

        gravity = Gravity.CENTER
        background = context.getDrawable(R.drawable.pill_button)
        // SRC_IN keeps the tint only where the pill drawable is opaque, so the rounded shape
        // survives the tint.
        backgroundTintMode = PorterDuff.Mode.SRC_IN
        backgroundTintList = ColorStateList(states, colorsSurface)

        drawContourOnly = attributes.getBoolean(R.styleable.PillButton_pillButtonColorContourOnly, false)

        // Makes sure onDraw runs so the outline can be drawn over the tinted background.
        if (drawContourOnly) {
            setWillNotDraw(false)
        }

        pillButtonWithoutBottomMargin = attributes.getBoolean(R.styleable.PillButton_pillButtonWithoutBottomMargin, false)

        attributes.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach and replaces any padding set in XML or before attachment with the
        // fixed pill padding.
        setPadding(pillButtonPaddingHorizontal, pillButtonPaddingVertical, pillButtonPaddingHorizontal, pillButtonPaddingVertical)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (drawContourOnly) {
            // Reading currentTextColor here gives the outline the text colour of the current
            // pressed, enabled or disabled state.
            contourPaint.color = currentTextColor
            boundingBox.set(0f, 0f, width.toFloat(), height.toFloat())
            // Insets the rectangle by borderWidth on each side so the centred stroke stays inside
            // the view; a 200 by 48 view gives the rectangle 3,3 to 197,45, and the 3 px stroke
            // covers 1.5 to 4.5 px from each edge.
            boundingBox.set(
                boundingBox.left + borderWidth,
                boundingBox.top + borderWidth,
                boundingBox.right - borderWidth,
                boundingBox.bottom - borderWidth
            )
            canvas.drawRoundRect(boundingBox, pillButtonCornerRadius, pillButtonCornerRadius, contourPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Adds the vertical pill margin once, on top of the margins requested in the layout
        if (!requestedMarginsInitialized) {
            val marginParams = layoutParams
            // If the layout params are not MarginLayoutParams, the flag stays false and the check
            // runs again on later measures.
            if (marginParams is ViewGroup.MarginLayoutParams) {
                requestedMarginsInitialized = true
                requestedLeftMargin = marginParams.leftMargin
                requestedTopMargin = marginParams.topMargin
                requestedRightMargin = marginParams.rightMargin
                requestedBottomMargin = marginParams.bottomMargin

                // Example: a requested top of 8 and bottom of 0 with a pill margin of 12 give top
                // 20 and bottom 12, or bottom 0 when pillButtonWithoutBottomMargin is set.
                marginParams.setMargins(
                    requestedLeftMargin,
                    requestedTopMargin + pillButtonMarginVertical,
                    requestedRightMargin,
                    if (!pillButtonWithoutBottomMargin) requestedBottomMargin + pillButtonMarginVertical else requestedBottomMargin
                )
                // Assigning layoutParams requests a new layout, so the parent applies the changed
                // margins.
                layoutParams = marginParams
            }
        }
    }

    /**
     * Set a drawable at the icon spot
     */
    fun setLeftDrawable(@DrawableRes drawableId: Int) {
        // Loads the resource as a VectorDrawableCompat and places it on the left at its intrinsic
        // size, where it takes the compoundDrawableTintList from init; a null result clears any
        // left drawable.
        VectorDrawableCompat.create(resources, drawableId, null).also {
            setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }
    }
}
