/*
 * Page that asks for a first name, either the user's own or someone else's, as isSomeoneElse on
 * the callback decides. Tapping Continue or the keyboard's Done action checks that the field is
 * not empty. If so, it locks swiping back, tracks the tap, hides the keyboard and passes the
 * trimmed name to createBeloved. An empty field is focused again with the keyboard shown instead.
 * Each time the page becomes visible it refreshes its UI config, chooses the matching title and
 * hint, and fills the field from the callback's firstName when it is empty. mLockLeft goes through
 * instance state so the lock outlasts recreation.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.transition.changeKeyboardVisibilityFromWindow
import androidx.transition.showKeyboardAndFocus

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldName
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.walmart.caredroid.R

open class OnboardingFlowFirstNameFragment : BaseOnboardingFlowPageFragment(), TextView.OnEditorActionListener {

    @BindView(R.id.module_onboarding_flow_first_name_title)
    lateinit var mTitle: TextView
    @BindView(R.id.module_onboarding_flow_first_name_edit_text)
    lateinit var mNameEditLayout: ComponentFormFieldName

    /**
     * Becomes true after a successful continue and stays true, saved under KEY_LOCK_LEFT.
     */
    @JvmField
    var mLockLeft: Boolean = false

    override val analyticsPageName: String
        get() = "Beloved name"

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // super returns the shared cached config, so these values are applied to it again on every
        // call.
        return super.getFlowPageUiConfig().apply {
            pagerBarVisible = false
            // Swiping back is locked when onboarding oneself or after continuing; with
            // isSomeoneElse true and mLockLeft false it gives false, so the user can still go
            // back.
            lockLeft = !mOnboardingFlowCallback.isSomeoneElse || mLockLeft
            lockRight = true
            hideBottomButtons = true
            nextButtonVisible = false
            prevButtonVisible = true
            hideToolbar = false
            toolbarActionButtonVisible = false
            toolbarText = R.string.module_onboarding_flow_getting_started_title
        }
    }

    @Override
    override fun getLayoutId(): Int {
        return R.layout.fragment_module_onboarding_flow_first_name
    }

    @OnClick(R.id.module_onboarding_flow_first_name_continue_button)
    fun onContinueClicked() {
        if (mNameEditLayout.ensureNotEmpty()) {
            // The lock is set and the UI refreshed before createBeloved, so the page is already
            // locked when the next step starts.
            mLockLeft = true
            refreshFlowPageUi()
            mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Next")
            changeKeyboardVisibilityFromWindow(activity, mNameEditLayout, false)
            mOnboardingFlowCallback.createBeloved(mNameEditLayout.getTrimmedText())
        } else {
            showKeyboardAndFocus(context, mNameEditLayout)
        }
    }

    @Override
    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val createdView = super.onCreateView(inflater, container, savedInstanceState)

        // Must follow super.onCreateView, which is where mNameEditLayout gets bound.
        mNameEditLayout.setOnEditorActionListener(this)

        return createdView
    }

    @Override
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only Done is consumed; other actions return false so the field's default handling still
        // runs.
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                onContinueClicked()
                return true
            }
            else -> {
                return false
            }
        }
    }

    @Override
    override fun onPageVisible() {
        refreshFlowPageUi()

        // Views are touched only when ensureView returns true.
        if (ensureView()) {
            mTitle.setText(if (mOnboardingFlowCallback.isSomeoneElse)
                R.string.module_onboarding_flow_first_name_title_someone_else
            else
                R.string.module_onboarding_flow_first_name_title)

            mNameEditLayout.hint = if (mOnboardingFlowCallback.isSomeoneElse)
                getString(R.string.module_onboarding_flow_first_name_hint_someone_else)
            else
                getString(R.string.module_onboarding_flow_first_name_hint)

            // Prefills only an empty field, so text already typed survives revisiting the page.
            if (mNameEditLayout.isEmpty) {
                mNameEditLayout.setText(mOnboardingFlowCallback.firstName)
            }
        }
    }

    @Override
    override fun onPreviousPageAsked() {
        // Onboarding oneself jumps straight to the welcome page; for someone else the default
        // previous-page behaviour applies.
        if (!mOnboardingFlowCallback.isSomeoneElse) {
            mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_welcome)
        } else {
            super.onPreviousPageAsked()
        }
    }

    @Override
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_LOCK_LEFT, mLockLeft)
    }

    @Override
    override fun restoreState(savedState: Bundle) {
        // Missing key reads as false, leaving left swiping governed by isSomeoneElse.
        mLockLeft = savedState.getBoolean(KEY_LOCK_LEFT, false)
    }

    companion object {

        @JvmField
        val TAG = OnboardingFlowFirstNameFragment::class.java.canonicalName
        @JvmField
        val KEY_LOCK_LEFT = Authorities.createKeyConst(TAG, "lockLeft")

        @JvmStatic
        fun newInstance(arguments: Uri): OnboardingFlowFirstNameFragment {
            val instance = OnboardingFlowFirstNameFragment()
            BaseFragment.setupInstance(instance, arguments, false)
            return instance
        }
    }
}
