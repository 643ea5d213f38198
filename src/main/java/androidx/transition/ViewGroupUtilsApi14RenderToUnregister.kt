/*
 * Gives UI code shared extension helpers: snackbars and toasts, visibility and focus changes,
 * popup menus, sync-status indicators, dialog tinting and showing, bitmap rotation, animated
 * scrolling, JSON and HTML conversion, error reporting, and the routing of edit-module view
 * states. This file carries the same JvmName as the query helpers and is a multifile class part,
 * so Java callers reach all of these as static methods of ViewGroupUtilsApi14. Most helpers act at
 * once; showKeyboardAndFocus and scrollTo post delayed work to a Handler, and scanStatus switches
 * dispatcher. Every snackbar variant funnels into showSnackbar, where text wins over the resource
 * id.
 */
@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.Html
import android.text.Spanned
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.EditModuleInteractions
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.dao.BaseCacheModelDaoObserver
import com.evvinex.caredroid.careapp.content.dao.DaoObserverRegistration
import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.queryable.ScanStatusDispatcherTask
import com.evvinex.caredroid.careapp.ui.components.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityJoinPostAction
import com.evvinex.caredroid.careapp.ui.utils.ModuleSync
import com.evvinex.caredroid.careapp.utils.communityAvatarUrl
import com.google.android.gms.common.internal.Objects
import com.google.android.material.snackbar.BaseTransientBottomBar.Duration
import com.google.android.material.snackbar.BaseTransientBottomBar.LENGTH_LONG
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Does nothing when detached from an activity. It still requires the fragment's view to exist.
 */
@Suppress("DEPRECATION", "ReplaceSingleLineLet", "unused")
fun Fragment.snackbar(text: String? = null, @StringRes id: Int = 0) {
    if (activity != null) {
        // Text and id go straight to showSnackbar, so when both are given, the text is shown.
        view!!.showSnackbar(text = text, id = id)
    }
}

@Suppress("unused")
fun Fragment.snackbarCheckInternet() {
    // Unlike snackbar(), this has no activity check, so the view must exist.
    view!!.showSnackbar(text = null, id = com.walmart.caredroid.R.string.error_check_internet)
}

@Suppress("unused")
fun Fragment.snackbarSomethingWentWrong() {
    // This goes through snackbar(), so unlike snackbarCheckInternet it does nothing when the
    // fragment has no activity.
    snackbar(id = com.walmart.caredroid.R.string.error_something_went_wrong)
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

@Suppress("unused")
inline fun <T : View> T.show(): T {
    // The receiver is returned with its own type T, so a call such as textView.show() can be
    // chained into further TextView calls.
    visibility = View.VISIBLE
    return this
}

@Suppress("unused")
fun View.showErrorSnackbar(@StringRes id: Int = 0, text: String? = null,
                           @Duration duration: Int = Snackbar.LENGTH_LONG): Snackbar {
    // The tint is applied to an already shown snackbar.
    val snackbar = showSnackbar(id = id, text = text, duration = duration).apply {
        // this@showErrorSnackbar picks the receiver View's context. Inside apply, a bare view
        // means the Snackbar's own view, which is the one tinted.
        view.backgroundTintList = ColorStateList.valueOf(this@showErrorSnackbar.context.convertAttrResToColorRes(R.attr.colorError))
    }
    return snackbar

}

@Suppress("unused")
fun View.showSuccessSnackbar(@StringRes id: Int = 0, text: String? = null,
                             @Duration duration: Int = Snackbar.LENGTH_LONG): Snackbar {
    val snackbar = showSnackbar(id = id, text = text, duration = duration).apply {
        view.backgroundTintList = ColorStateList.valueOf(this@showSuccessSnackbar.context.convertAttrResToColorRes(R.attr.colorSuccess))
    }
    return snackbar
}

fun View.showPopupMenu(@MenuRes menuRes: Int, menuBuilder: (Menu) -> Unit,
                       onMenuItemClickListener: PopupMenu.OnMenuItemClickListener) {
    // The popup is anchored to this view and built from its context.
    val popupMenu = PopupMenu(context, this)
    popupMenu.setOnMenuItemClickListener(onMenuItemClickListener)
    // The menu is inflated before menuBuilder runs, so the builder can change or add to the
    // inflated items.
    popupMenu.inflate(menuRes)
    menuBuilder(popupMenu.menu)
    popupMenu.show()
}

fun EditModuleInteractions.renderViewState(state: SimpleModuleViewState) {
    // Each of the three handled states maps to exactly one EditModuleInteractions call. As a
    // statement-form when, any other state passes through with no effect.
    when (state) {
        is SimpleModuleViewState.CloseEditModule -> closeEditModule(state.toastMessage)
        is SimpleModuleViewState.NavigationRequest -> navigateTo(state.uri)
        is SimpleModuleViewState.WarnOfDataLoss -> warnChangesDiscarded()
    }
}

/**
 * Runs after 300 ms. If the context or view is null, nothing happens.
 */
fun showKeyboardAndFocus(context: Context?, view: View?) {
    // Handler() with no argument binds to the calling thread's looper, so the delayed block runs
    // on that thread, normally the main thread.
    Handler().postDelayed({
        context?.let {
            view?.let {
                // Clearing first makes requestFocus go through a fresh focus change even if the
                // view already held focus.
                it.clearFocus()
                it.requestFocus()
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
                    InputMethodManager.SHOW_IMPLICIT, 0)
            }
        }
    }, 300)
}

/**
 * Shows the status only for models that are new or dirty. Error text and the error background
 * appear only when a rest status exists.
 */
@Suppress("DEPRECATION", "unused")
fun TextView?.updateStatus(view: View?, model: BaseCachedModel) {
    val errorColor = CareDroidTheme.getInstance().colorError
    val status = model.restStatus

    // A model that is neither new nor dirty counts as synced and falls to the else branch.
    if (model.isNew || model.isDirty) {
        this?.visibility = View.GONE

        if (status == null) {
            // With changes pending but no rest status, the indicator gets the neutral colour and
            // the status text stays hidden.
            view?.setBackgroundResource(com.walmart.caredroid.R.color.color_on_surface_variant)
        } else {
            this?.apply {
                visibility = View.VISIBLE
                text = status.errorsAsString
            }
            view?.setBackgroundColor(errorColor)
        }

        view?.visibility = View.VISIBLE
    } else {
        this?.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the indicator's layout space for synced models.
        view?.visibility = View.INVISIBLE
    }
}

/**
 * getButton returns null until the dialog is shown. Call this after show(), or no button is
 * tinted.
 */
fun AlertDialog.setupDialogTheme() {
    val primaryColor = context.convertAttrResToColorRes(R.attr.colorPrimary)
    // The safe calls skip any button the dialog lacks, for example a dialog built without a
    // neutral button.
    getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(primaryColor)
    getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(primaryColor)
    getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(primaryColor)
}

@Suppress("DEPRECATION")
fun Context.toast(text: String? = null, @StringRes resId: Int = 0) {
    // Text takes priority over resId. With neither given, no toast is shown.
    when {
        text != null -> CareDroidToast.showText(this, text, CareDroidToast.Style.INFO, Toast.LENGTH_SHORT)
        resId != 0 -> CareDroidToast.showText(this, getString(resId), CareDroidToast.Style.INFO, Toast.LENGTH_SHORT)
    }
}

/**
 * The source default is read from the fragment's uri at call time. context!! and uri!! throw
 * before the prompt is built if the fragment is detached or has no uri.
 */
fun BaseFragment.showCommunityJoinPrompt(source: String? = ModuleUri.getSource(uri),
                                         destinationUri: Uri? = null, action: CommunityJoinPostAction? = null,
                                         onJoinClicked: (Uri) -> Unit,
                                         onCancelClicked: () -> Unit = {},
) = showCommunityJoinPrompt(context!!, uri!!, source, destinationUri,
    action, onJoinClicked, onCancelClicked)

/**
 * Checks run in order: no context, then a responsible person, then required assignment, then the
 * event's own colour (the primary colour when the person has none).
 */
fun CalendarEvent.resolveColor(context: Context?) = when {
    // Without a context no resources can be read, so the stored colour is returned as is, even
    // when it is 0.
    context == null -> mColor
    // A responsible person takes priority over a required assignment and over the stored colour.
    responsiblePerson != null -> context.resources.getColor(
        com.walmart.caredroid.R.color.color_on_surface_variant)
    isAssignmentRequired -> CareDroidTheme.getInstance().colorError
    mColor == 0 -> CareDroidTheme.getInstance().colorPrimary
    else -> mColor
}

/**
 * If text is non-null it wins. Otherwise id must be a valid string resource, because getString(0)
 * throws.
 */
fun View.showSnackbar(@StringRes id: Int = 0, text: String? = null, @Duration duration: Int = LENGTH_LONG): Snackbar{
    val snackBar = Snackbar.make(this, text ?: resources.getString(id), duration)
    snackBar.show()
    return snackBar
}

@SuppressLint("NewApi")
fun tryAccessibilityAnnounce(view: View?, msg: CharSequence?) {
    // When either the view or the message is null, the call does nothing instead of throwing.
    if (view != null && msg != null) {
        view.announceForAccessibility(msg)
    }
}

fun CommunityUser.smallAvatarUrl() = communityAvatarUrl(avatarTemplate, 80)

fun DialogFragment.showAllowingStateLoss(fragmentManager: FragmentManager, tag: String) {
    // Skips fragments already added, so a second call adds nothing. commitAllowingStateLoss lets
    // this run after state is saved, but the dialog may not survive a restore.
    if (!isAdded) {
        val transaction = fragmentManager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }
}

fun ModuleSync.sync(config: ModuleConfig) {
    // The spread passes the config's content types as vararg ints. An empty list calls sync with
    // no types.
    sync(*config.syncContentTypes.toIntArray())
}

/**
 * The status lookup runs on the Default dispatcher, not the caller's thread.
 */
suspend fun Person.scanStatus(): ScanSessionTransfer.Status =  withContext(Dispatchers.Default) {
    ScanStatusDispatcherTask.getStatus(null, this@scanStatus)
}

fun reportWallyAuthFailure(e: Exception, breadCrumbs: List<String> = emptyList()) {
    // Breadcrumbs are left before the report, so they are attached to it.
    breadCrumbs.forEach { Bugsnag.leaveBreadcrumb(it) }
    // The report is sent before the analytics event is built, so a failure while tracking can't
    // stop the report.
    CareDroidBugReport.report(e)
    // With a null message and no breadcrumbs, the description is an empty string.
    val message = e.message ?: breadCrumbs.joinToString("\n")
    val property: AnalyticsProperty = AnalyticsEvent.Builder().error()
    property.customProperty("Screen type", "Authentication flow")
    property.customProperty("Description", message)
    property.trackEvent()
}

/**
 * Rotates about the bitmap's centre. When a new bitmap is produced the input is recycled, so
 * callers must use only the returned bitmap. A null input or zero degrees returns the input
 * unchanged.
 */
fun rotate(bitmap: Bitmap?, degrees: Int): Bitmap? {
    var result = bitmap
    if (degrees != 0 && result != null) {
        val matrix = Matrix()
        // The pivot is the centre. For example, a 400x300 bitmap turned 90 degrees pivots at (200,
        // 150), and createBitmap sizes the result to the rotated bounds, 300x400.
        matrix.setRotate(degrees.toFloat(), result.width / 2f, result.height / 2f)
        try {
            // The final true turns on filtering, which smooths the resampled pixels.
            val rotated = Bitmap.createBitmap(result, 0, 0, result.width, result.height, matrix, true)
            // Recycles only when a distinct bitmap came back, so the returned bitmap is never a
            // recycled one.
            if (result != rotated) {
                result.recycle()
                result = rotated
            }
        } catch (e: OutOfMemoryError) {
            // not enough memory to rotate: keep the original bitmap
        }
    }
    return result
}

/**
 * Waits 200 ms, then animates for 200 ms. view.top is relative to its parent, so for example top
 * 500 with offset 64 scrolls to 436.
 */
fun ScrollView.scrollTo(view: View, offset: Int = getPx(64)) {
    handler.postDelayed({
        // scroll so the target view ends up offset pixels below the top edge
        ObjectAnimator.ofInt(this, "scrollY", view.top - offset).setDuration(200L).start()
    }, 200L)
}

/**
 * Zero maps to false and every other value to true. Null is never returned.
 */
fun toBool(value: Int): Boolean? = value != 0

/**
 * Serialises with the runtime class, so subclass fields are included. A null receiver gives null.
 */
fun Any?.toJson(): String? = this?.let { GsonFactory.getCacheFactory().toJson(it, it.javaClass) }

@Suppress("DEPRECATION")
fun String?.toSpannedHtml(flags: Int): Spanned? = this?.let {
    // The flags overload exists only from API 24, so on older versions the flags argument is
    // ignored.
    if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(it, flags) else Html.fromHtml(it)
}

/**
 * This delegates to Objects.toStringHelper from the imported
 * com.google.android.gms.common.internal package.
 */
fun toStringHelper(instance: Any): Objects.ToStringHelper = Objects.toStringHelper(instance)

/**
 * Each class from observableModels selects a DAO through Content.get(). An observer with no models
 * unregisters from nothing.
 */
fun DaoObserverRegistration.unregisterDaoListeners(daoObserver: BaseCacheModelDaoObserver) {
    // Unregisters the observer from the DAO of each model class it observes.
    for (modelClass in daoObserver.observableModels()) {
        (Content.get().getBaseDao(modelClass as Class<BaseCachedModel>) as BaseDao<*>).unregisterDaoObserver(daoObserver)
    }
}
