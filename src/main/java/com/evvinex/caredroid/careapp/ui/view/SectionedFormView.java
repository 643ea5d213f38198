/*
 * Builds a form section whose collapsible LinearLayout is shown or hidden by an arrow button added
 * beside a primary view. Constructors read layout attributes through init; onFinishInflate then
 * finds the child views, hides the section if it starts collapsed and adds the arrow. Each arrow
 * click rotates the arrow, slides the section in or out with the shared ViewUtils editor animator,
 * and reports the change and the analytics field to a SectionInteractionListener.
 * mIsExpansionArrowDown is shared state: it picks what the next click does, and it flips only when
 * the rotation animation ends.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimationListener;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.walmart.caredroid.R;

public class SectionedFormView extends RelativeLayout {

    /**
     * Receives section changes; each callback gets the string last passed to setAnalyticsField,
     * which is null if it was never set.
     */
    public interface SectionInteractionListener {
        void onCollapsed(final String analyticsField);
        void onExpanded(final String analyticsField);
        /**
         * No-op implementation that setListener puts in place of a null listener.
         */
        final class Fallback implements SectionInteractionListener {

            public static final SectionInteractionListener INSTANCE = new Fallback();

            @Override
            public void onCollapsed(final String analyticsField) {

            }

            @Override
            public void onExpanded(final String analyticsField) {

            }
        }
    }

    /**
     * Resource id of the collapsible LinearLayout child; -1 means it was not set, and
     * onFinishInflate rejects that.
     */
    public int mCollapsibleSectionId = -1;
    /**
     * Id of the view that the arrow is aligned to vertically; -1 when the attribute is absent.
     */
    public int mCollapsiblePrimaryId;
    public LinearLayout mCollapsibleSections;
    public ImageView mExpansionArrowBtn;
    /**
     * Nearest ScrollView ancestor, found lazily by getScrollView and then kept.
     */
    public ScrollView mScrollView;
    /**
     * When true the section starts hidden and the next arrow click expands it; when false the next
     * click collapses it.
     */
    public boolean mIsExpansionArrowDown = false;
    public boolean mSingleExpansion;
    public boolean mDisableExpansionArrow;
    public String mAnalyticsField;
    public SectionInteractionListener mListener;

    public SectionedFormView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public SectionedFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SectionedFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public SectionedFormView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Walks up the parent chain and caches the first ScrollView it meets. It returns null when the
     * chain ends or reaches a parent that isn't a ViewGroup. The result is handed to the slide-in
     * animation.
     */
    private ScrollView getScrollView() {
        if (mScrollView != null) {
            return mScrollView;
        }
        ViewParent parent = getParent();
        while (parent != null && parent instanceof ViewGroup) {
            if (parent instanceof ScrollView) {
                mScrollView = (ScrollView) parent;
                return mScrollView;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public final void init(final Context context, final AttributeSet attrs, int defStyle, int defStyleRes) {
        // In the layout editor the attributes are not read, so every field keeps its default.
        if (!isInEditMode()) {
            final TypedArray a = context.obtainStyledAttributes(attrs, com.evvinex.caredroid.careapp.R.styleable.CZSectionedFormView, defStyle, defStyleRes);

            if (a != null) {
                mCollapsibleSectionId = a.getResourceId(com.evvinex.caredroid.careapp.R.styleable.CZSectionedFormView_collapsibleSectionId, -1);
                mCollapsiblePrimaryId = a.getResourceId(com.evvinex.caredroid.careapp.R.styleable.CZSectionedFormView_collapsiblePrimaryId, -1);
                mIsExpansionArrowDown = a.getBoolean(com.evvinex.caredroid.careapp.R.styleable.CZSectionedFormView_isExpansionArrowDown, false);
                mSingleExpansion = a.getBoolean(com.evvinex.caredroid.careapp.R.styleable.CZSectionedFormView_singleExpansion, false);
                mDisableExpansionArrow = a.getBoolean(com.evvinex.caredroid.careapp.R.styleable.CZSectionedFormView_disableExpansionArrow, false);

                // All values have been copied into fields, so the TypedArray can be released here.
                a.recycle();
            }
        }
    }

    /**
     * Runs after the children are inflated, which is why the section and primary views are looked
     * up here and not in init. Throws when collapsibleSectionId was not set.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (mCollapsibleSectionId == -1) {
            throw new IllegalStateException("You must specify a layout id for the collapsible section. See attribute: collapsible_section_id");
        }

        // The cast throws ClassCastException if the id names a view that isn't a LinearLayout.
        LinearLayout mCollapsibleSectionParent = LinearLayout.class.cast((findViewById(mCollapsibleSectionId)));
        mCollapsibleSections = mCollapsibleSectionParent;

        // Starting in the down state means collapsed, so the section is hidden before the first
        // layout pass.
        if (mIsExpansionArrowDown) {
            mCollapsibleSections.setVisibility(View.GONE);
        }

        if (mCollapsiblePrimaryId != -1) {
            final View mName = findViewById(mCollapsiblePrimaryId);
        }

        if (!mDisableExpansionArrow) {
            final LayoutInflater theme = CareDroidTheme.from(getContext());
            // attachToRoot is false, so the button gets its layout params from XML but is not
            // added yet; it is added with the rules below at the end.
            final View mArrowBtnContainer = theme.inflate(R.layout.sectioned_form_view_expansion_btn, this, false);
            // Copies the width and height from the inflated params so that RelativeLayout rules
            // can be added to them.
            final RelativeLayout.LayoutParams arrowBtnLayoutParams = new RelativeLayout.LayoutParams(mArrowBtnContainer.getLayoutParams());

            arrowBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            arrowBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Aligning both top and bottom gives the arrow the same vertical span as the primary
            // view.
            arrowBtnLayoutParams.addRule(RelativeLayout.ALIGN_TOP, mCollapsiblePrimaryId);
            arrowBtnLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mCollapsiblePrimaryId);

            mExpansionArrowBtn = (ImageView) mArrowBtnContainer.findViewById(R.id.section_form_view_expansion_btn);
            mExpansionArrowBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //===============================================================================
                    // Rotate the expansion arrow.
                    //===============================================================================
                    if (!mDisableExpansionArrow) {
                        // The button stays disabled until the rotation ends, so a second tap can't
                        // start another rotation while the state is still unchanged.
                        mExpansionArrowBtn.setEnabled(false);
                        // For example, in the down state the arrow turns from 0 to 180 degrees;
                        // otherwise it turns from 180 back to 0.
                        final int animRes = mIsExpansionArrowDown ? R.anim.rotate_0_180 : R.anim.rotate_180_0;
                        final Animation animation = AnimationUtils.loadAnimation(mExpansionArrowBtn.getContext(), animRes);
                        animation.setAnimationListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation pAnimation) {
                                // Only this animation's end event flips the state; the button is
                                // re-enabled in either case.
                                if (animation == pAnimation) {
                                    setExpansionArrowState(!mIsExpansionArrowDown);
                                }
                                mExpansionArrowBtn.setEnabled(true);
                            }
                        });
                        mExpansionArrowBtn.startAnimation(animation);
                    }
                    //===============================================================================
                    // If Expansion Arrow is down, Expand Layout.
                    // Otherwise collapse layout.
                    //===============================================================================
                    if (mIsExpansionArrowDown) {
                        // This branch reads the state from before the click, because the flip
                        // happens only when the animation ends.
                        ViewUtils.EditorAnimator sInstance = ViewUtils.EditorAnimator.sInstance;
                        sInstance.slideAndFadeIn(mCollapsibleSections, mCollapsibleSections.getHeight(), getScrollView());
                        mListener.onExpanded(mAnalyticsField);
                    } else {
                        ViewUtils.EditorAnimator.sInstance.removeEditorView(mCollapsibleSections, false);
                        mListener.onCollapsed(mAnalyticsField);
                    }

                    //===============================================================================
                    // If only a single expansion is allowed, remove the expansion arrow
                    // once it has been used.
                    //===============================================================================
                    if (mSingleExpansion && null != mExpansionArrowBtn && mExpansionArrowBtn.getVisibility() == View.VISIBLE) {
                        ViewUtils.EditorAnimator.sInstance.removeEditorView(mExpansionArrowBtn, true);
                    }
                }
            });
            // Sets the icon to match the starting state before the button is shown.
            setExpansionArrowState(mIsExpansionArrowDown);

            addView(mArrowBtnContainer, arrowBtnLayoutParams);
        }
    }

    public void setAnalyticsField(final String analyticsField) {
        mAnalyticsField = analyticsField;
    }

    /**
     * true shows icon_expand and makes the next click expand; false shows icon_collapse. It needs
     * mExpansionArrowBtn, which exists only when the arrow was not disabled.
     */
    public void setExpansionArrowState(boolean expanded) {
        mExpansionArrowBtn.setImageResource(expanded ? R.drawable.icon_expand : R.drawable.icon_collapse);
        mIsExpansionArrowDown = expanded;
    }

    /**
     * A null listener becomes the no-op Fallback, so the click handler can call mListener without
     * checking it.
     */
    public void setListener(final SectionInteractionListener listener) {
        mListener = listener == null ? SectionInteractionListener.Fallback.INSTANCE : listener;
    }
}
