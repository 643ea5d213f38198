/*
 * Lets the user pick a username to join the community and reports the result to the parent
 * fragment. The join button, wired in CommunityJoinFragment_ViewBinding, calls
 * joinViewModel.joinCommunity. The activity-scoped view model then publishes submission states and
 * the joined user through LiveData. Two JoinStateObserver instances turn these into a progress
 * dialog, field errors, analytics, sync calls, the post action and the exit. Every exit reaches
 * the parent through moduleCallback as a close-cancelled action uri.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.activityOrThrow
import androidx.transition.showKeyboardAndFocus
import androidx.transition.snackbarCheckInternet
import butterknife.BindView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.walmart.caredroid.R
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class CommunityJoinFragment : BaseFragment(), ModuleCallback {

    companion object {
        private val TAG: String = CommunityJoinFragment::class.java.canonicalName
        /**
         * Key for the post action, read both from saved state and from the parcelable arguments of
         * the fragment uri.
         */
        val KEY_POST_ACTION: String = Authorities.createKeyConst(TAG, "post_action")

        @JvmStatic fun newInstance(uri: Uri): CommunityJoinFragment {
            val fragment = CommunityJoinFragment()
            setupInstance(fragment, uri, false)
            return fragment
        }
    }

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_module_community_join

    /**
     * When this is null, nothing extra runs after a successful join.
     */
    var postAction: CommunityJoinPostAction? = null

    @BindView(R.id.module_community_join_toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.module_community_join_username)
    lateinit var username: TextInputLayoutExt

    /**
     * Cast on first use, so it throws if the fragment has no parent or the parent does not
     * implement ModuleCallback.
     */
    private val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    // The view model is scoped to the hosting activity.
    val joinViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The factory runs only when the activity holds no CommunityJoinViewModel yet, and it
        // registers listeners before handing the model out. Later fragments in that activity reuse
        // the same instance. LiveData replays its latest value to a new observer, so a user the
        // model already holds makes a fresh fragment exit at once.
        ViewModelProvider(this.activityOrThrow(), object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                val model = CommunityJoinViewModel()
                model.application = this@CommunityJoinFragment.activityOrThrow().application as CareDroidApplication
                model.registerListeners()
                @Suppress("UNCHECKED_CAST")
                return model as VM
            }
        }).get(CommunityJoinViewModel::class.java)
    }

    /**
     * Always consumes the back press, even while submitting, when exit does nothing.
     */
    override fun onBackButtonPressed(): Boolean {
        exit()
        return true
    }

    /**
     * Ignored while a submission is in flight. Otherwise it builds a close-cancelled action that
     * carries the optional result uri, aims it at this fragment's uri and passes it up. A plain
     * close sends a null result, and a successful join passes ModuleUri.getModuleResultUri(uri).
     */
    fun exit(uri: Uri? = null) {
        if (joinViewModel.viewStatusLiveData.value != ViewStateChange.Submitting) {
            hideProgressDialog()
            val actionUri = ModuleUri.performActionEditCloseCancelled()
            actionUri.withModuleResultUri(uri)
            moduleCallback.onModuleActionAsked(actionUri.forPerson(this.uri).build())
        }
    }

    fun focusOnUsername() {
        showKeyboardAndFocus(context, username.editText)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // postAction is restored from saved state, else read from the join uri, where the join
        // prompt puts it.
        postAction = savedInstanceState?.getParcelable(KEY_POST_ACTION)
                ?: ModuleUri.getParcelableArguments<CommunityJoinPostAction>(uri, KEY_POST_ACTION)

        // setImportantForAutofill exists only from Android 8.0 (API 26). This keeps autofill off
        // the username field.
        if (PlatformUtils.hasOreo()) {
            username.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO)
        }

        toolbar.setNavigationOnClickListener { exit() }
        // The observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and are added again on the next onViewCreated.
        joinViewModel.viewStatusLiveData.observe(viewLifecycleOwner, JoinStateObserver(1, this))
        joinViewModel.userLiveData.observe(viewLifecycleOwner, JoinStateObserver(0, this))

        focusOnUsername()

        Analytics.builder().screenInteraction().apply {
            customProperty("Name", "Community sign up")
            customProperty("Action", "View")
            customProperty("Source", ModuleUri.getSource(uri))
            trackEvent()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    // kind 0 observes the joined user, kind 1 the submission state.
    class JoinStateObserver<T : Any>(private val kind: Int, private val owner: Any) : Observer<T> {

        /**
         * For kind 0, any non-null user triggers exit with no result uri. For kind 1, the value is
         * cast to ViewStateChange, so a null state throws. Any other kind throws
         * NullPointerException.
         */
        override fun onChanged(value: T?) {
            when (kind) {
                0 -> {
                    if (null != value) {
                        @Suppress("UNCHECKED_CAST")
                        (owner as CommunityJoinFragment).run {
                            exit()
                        }
                    }
                }
                1 -> {
                    @Suppress("UNCHECKED_CAST")
                    (value as ViewStateChange).let {
                        when (it) {
                            // While this state holds, exit() does nothing, so back and toolbar
                            // navigation are ignored.
                            ViewStateChange.Submitting -> (owner as CommunityJoinFragment).run {
                                showProgressDialog(false, resources.getString(R.string.submitting))
                            }
                            is ViewStateChange.SubmitSuccess -> (owner as CommunityJoinFragment).run {
                                Analytics.builder().screenInteraction().apply {
                                    customProperty("Name", "Community sign up")
                                    customProperty("Action", "Submit")
                                    customProperty("Result", "Success")
                                    customProperty("Source", ModuleUri.getSource(uri))
                                    trackEvent()
                                }

                                // The order matters: sync, then the post action, then exit. The
                                // state is now SubmitSuccess, so exit passes its check and closes
                                // with the module result uri.
                                sync(10)
                                sync(26, 25)

                                postAction?.perform()

                                exit(ModuleUri.getModuleResultUri(uri))
                            }
                            is ViewStateChange.SubmitFailure -> (owner as CommunityJoinFragment).run {
                                Analytics.builder().screenInteraction().apply {
                                    customProperty("Name", "Community sign up")
                                    customProperty("Action", "Submit")
                                    customProperty("Result", "Error")
                                    error(it.errorMessages)
                                    source(ModuleUri.getSource(uri))
                                    trackEvent()
                                }

                                // The error is shown on the username field and the dialog is
                                // hidden, so the user can edit the name and submit again.
                                username.applyError(it.errorMessage)
                                hideProgressDialog()
                            }
                            is ViewStateChange.NoNetwork -> (owner as CommunityJoinFragment).snackbarCheckInternet()
                            else -> Unit
                        }
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }
}
