/*
 * Debug screen where a developer picks the server domain, toggles network request logging, clears
 * app data, fetches the install referrer and triggers test crashes. onViewCreated adds one radio
 * button for each entry in BuildConfig.CARE_APP_ALL_ENDPOINTS. It preselects the stored domain, or
 * the Custom entry with its URL field filled when that domain is not in the list. Later user picks
 * are recorded in checkedDomain. On save, checkedDomain is compared with previousDomain to decide
 * whether to write a new domain to SettingsController and close the app, or just remove the
 * fragment. The button handlers are reached through the listeners installed by
 * WelcomePageDebugFragment_ViewBinding.
 */
package com.evvinex.caredroid.careapp.ui.modules.auth

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup

import androidx.core.view.children
import androidx.transition.exitAppAndNotify
import androidx.transition.showKeyboardAndFocus

import butterknife.OnClick

import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.BuildConfig
import com.evvinex.caredroid.careapp.DebugPrefs
import com.evvinex.caredroid.careapp.controller.InstallReferrerController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldClearable
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppBar
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppbarInteractions
import com.google.android.material.radiobutton.MaterialRadioButton
import com.walmart.caredroid.R

class WelcomePageDebugFragment : BaseFragment(), ComponentEditAppbarInteractions {

    /**
     * Read once when the fragment is constructed; it only initializes the checkbox, and later
     * toggles write to DebugPrefs without updating this field.
     */
    var logNetworkRequests: Boolean = DebugPrefs.get().getBoolean("LOG_NETWORK_REQUESTS")

    lateinit var serverGroup: RadioGroup
    lateinit var manualServiceUrl: ComponentFormFieldClearable
    lateinit var logNetworkRequestsCheckbox: CheckBox
    override lateinit var componentAppBar: ComponentEditAppBar

    /**
     * Text of the radio button the user last picked, or null until the user changes the selection,
     * because preselection happens before the listener is attached.
     */
    private var checkedDomain: String? = null
    /**
     * Domain stored in SettingsController when the view was created, used on save to tell whether
     * anything changed.
     */
    private var previousDomain: String? = null

    /**
     * Bound to the main looper, so the delayed crash is thrown on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.fragment_welcome_page_debug

    /**
     * Removes only this fragment, and commitAllowingStateLoss lets this run even after the
     * activity has saved its state.
     */
    fun exit() {
        requireActivity().supportFragmentManager.beginTransaction()
            .remove(this)
            .commitAllowingStateLoss()
    }

    override fun onComponentEditAppBarCancelClicked() {
        //no change
        exit()
    }

    /**
     * Three outcomes: if the selection was never changed, the app closes; if the pick differs from
     * previousDomain, it is saved and the app closes; if it equals previousDomain, only this
     * fragment is removed.
     */
    override fun onComponentEditAppBarSaveClicked() {
        checkedDomain.let { checked ->
            if (checked == null) {
                //if no check selected, close the app
                this@WelcomePageDebugFragment.exitAppAndNotify("Closing app...", 2000L)
                return
            }
            //there's a change, check input and save
            else if (previousDomain != checked) {
                if (checkedDomain == "Custom") {
                    checkedDomain = "http://${manualServiceUrl.trimmedText}" //TODO: validate
                }

                checkedDomain?.let {
                    SettingsController.getInstance().setDomain(it)
                    this@WelcomePageDebugFragment.exitAppAndNotify("Closing app...", 2000L)
                }
            } else {
                exit()
            }
        }
    }

    /**
     * Wipes this app's user data through ActivityManager.
     */
    @OnClick(R.id.welcome_page_debug_clear_app_data_btn) //API 19+
    fun onDeleteAppDataClicked() {
        (requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
    }

    @OnClick(R.id.welcome_page_debug_get_install_referrer) fun onGetInstallReferrer() {
        val context = requireContext()

        InstallReferrerController.acquireInstallReferrer(context)
    }

    @OnClick(R.id.welcome_page_debug_crash_incompatible_class_change)
    fun onRequestIncompatibleClassChangeErrorCrash() {
        CareDroidToast.showText(context, "IncompatibleClassChangeError", CareDroidToast.Style.INFO, 0)
        // The toast is shown first, so the tester sees which crash was requested before the error
        // propagates out of the click handler.
        throw IncompatibleClassChangeError("Fake IncompatibleClassChangeError")
    }

    @OnClick(R.id.welcome_page_debug_crash_runtime_exception)
    fun onRequestRuntimeException() {
        CareDroidToast.showText(context, "RuntimeException", CareDroidToast.Style.INFO, 0)
        throw RuntimeException("Fake RuntimeException with really long explanation that should have important details as to the real cause of this horrible crash.")
    }

    @OnClick(R.id.welcome_page_debug_crash_runtime_exception_delayed)
    fun onRequestRuntimeExceptionDelayed() {
        CareDroidToast.showText(context, "Delayed RuntimeException", CareDroidToast.Style.INFO, 0)
        // Runs five seconds later from the main looper, so the exception is thrown outside this
        // click's call stack.
        handler.postDelayed({
            throw RuntimeException("Fake RuntimeException that was delayed.")
        }, 5000)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        serverGroup = view.findViewById(R.id.welcome_page_debug_server_group)
        manualServiceUrl = view.findViewById(R.id.welcome_page_debug_server_manual_url)
        componentAppBar = view.findViewById(R.id.component_app_toolbar)
        logNetworkRequestsCheckbox = view.findViewById(R.id.welcome_page_debug_log_network_requests)

        val settingsController = SettingsController.getInstance()
        previousDomain = settingsController.czDomain
        // Each button's text is the endpoint string itself, and both preselection and saving
        // compare against that text.
        for (domain in BuildConfig.CARE_APP_ALL_ENDPOINTS) {
            val radioButton = MaterialRadioButton(requireContext())
            radioButton.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            radioButton.text = domain
            serverGroup.addView(radioButton)
            if (radioButton.text == previousDomain) {
                radioButton.isChecked = true
            }
        }
        if (!BuildConfig.CARE_APP_ALL_ENDPOINTS.contains(previousDomain)) {
            // Special handling for custom, strip prefix
            val endpoint = previousDomain!!.removePrefix("http://")

            manualServiceUrl.setText(endpoint)

            val checkedButton = serverGroup.children.first {
                (it as MaterialRadioButton).text == "Custom"
            }
            serverGroup.check(checkedButton.id)
        }

        // Attached after preselection, so only user changes reach checkedDomain; picking Custom
        // also focuses the URL field and shows the keyboard.
        serverGroup.setOnCheckedChangeListener { group, checkedId ->
            group.findViewById<MaterialRadioButton>(checkedId).text.let {
                checkedDomain = it as String
                if (checkedDomain == "Custom") {
                    showKeyboardAndFocus(requireContext(), manualServiceUrl)
                }
            }
        }

        logNetworkRequestsCheckbox.isChecked = logNetworkRequests
        // Each toggle is committed synchronously to DebugPrefs, then the app closes so the new
        // logging setting applies.
        logNetworkRequestsCheckbox.setOnCheckedChangeListener { _, isChecked ->
            DebugPrefs.get().editor.putBoolean("LOG_NETWORK_REQUESTS", isChecked).commit()
            this@WelcomePageDebugFragment.exitAppAndNotify("Closing app to apply changes...", 2000L)
        }

        componentAppBar.setToolbarTitle("Dev Config")
        // This fragment implements ComponentEditAppbarInteractions, whose cancel and save
        // callbacks are defined above.
        setupEditAppBar(componentAppBar)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG: String = WelcomePageDebugFragment::class.java.simpleName
    }
}
