/*
 * Adds more helpers to the same facade class. These include creating the single Picasso instance
 * that load relies on, and adding links while keeping the URL spans already on the text. They also
 * cover recursive font application, toasts, dialogs, query building, card-state pushes and small
 * presence checks. with(context) is the only place that assigns sInstance, so it must run before
 * any image load. The community join prompt routes each dialog outcome to one of two callbacks
 * through three small listener classes, and the unsaved-changes warning routes discarding to
 * interceptClose. Short overloads such as whenLoggable(tag, msg) and the generic
 * makeDefaultViewerUri delegate to fuller versions.
 */
@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.Spannable
import android.text.Spanned
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.CareDroidPicasso.AvatarRequest
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.EditModuleInteractions
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.DataType
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityJoinPostAction
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleSliceProcessor
import com.evvinex.caredroid.careapp.ui.view.ClearEditText
import com.evvinex.caredroid.utils.ListProcessor
import com.j256.ormlite.stmt.PreparedQuery
import com.squareup.picasso.Picasso
import com.walmart.caredroid.R
import java.sql.SQLException
import java.util.HashMap

/**
 * Linkify.addLinks drops every URLSpan already on the text, so the spans found here are recorded
 * first and put back afterwards with their original ranges and flags.
 */
fun urlSafeLinkify(textToLinkify: Spanned, mask: Int): Spannable {
    // Collects every URLSpan over the full text, from index 0 to length.
    val urlSpans = textToLinkify.getSpans(0, textToLinkify.length, URLSpan::class.java)
    // Three parallel maps keyed by the same span record its start, end and flags.
    val urlSpanStartTags = HashMap<URLSpan, Int>()
    val urlSpanEndTags = HashMap<URLSpan, Int>()
    val urlSpanFlags = HashMap<URLSpan, Int>()
    for (urlSpan in urlSpans) {
        urlSpanStartTags[urlSpan] = textToLinkify.getSpanStart(urlSpan)
        urlSpanEndTags[urlSpan] = textToLinkify.getSpanEnd(urlSpan)
        urlSpanFlags[urlSpan] = textToLinkify.getSpanFlags(urlSpan)
    }

    // The copy keeps the same characters, so offsets read from textToLinkify still fit
    // spannableText.
    val spannableText = Spannable.Factory.getInstance().newSpannable(textToLinkify)
    // mask chooses which kinds of links Linkify detects, for example Linkify.WEB_URLS or
    // Linkify.EMAIL_ADDRESSES.
    Linkify.addLinks(spannableText, mask)

    // Restoring after Linkify lets the recorded spans sit alongside the links Linkify just added.
    for (urlSpan in urlSpans) {
        // Every span in urlSpans was recorded in the first loop, so these casts always find a
        // value.
        val start = urlSpanStartTags[urlSpan] as Int
        val end = urlSpanEndTags[urlSpan] as Int
        val flags = urlSpanFlags[urlSpan] as Int
        spannableText.setSpan(urlSpan, start, end, flags)
    }

    return spannableText
}

/**
 * Builds one shared instance on first call; later calls return it whatever context they pass.
 */
fun with(context: Context): Picasso {
    if (sInstance == null) {
        // AvatarRequest receives the application context rather than the caller's context.
        sInstance = Picasso.Builder(context)
                .addRequestHandler(AvatarRequest(context.applicationContext))
                .build()
    }
    return sInstance!!
}

/**
 * Walks the whole view tree: TextViews get the typeface, ViewGroups pass it to every child, and a
 * null or other view is left as is.
 */
fun applyFont(context: Context, view: View?, typeface: Typeface?) {
    if (view is TextView) {
        view.typeface = typeface
    } else if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            // Recurses into every child, so nested layouts of any depth are covered.
            applyFont(context, view.getChildAt(i), typeface)
        }
    }
}

/**
 * Null is a no-op, and any Throwable from close() is swallowed so callers never see a failure
 * here.
 */
fun closeSilently(descriptor: ParcelFileDescriptor?) {
    if (descriptor == null) {
        return
    }
    try {
        descriptor.close()
    } catch (ignored: Throwable) {
        // Errors while closing are ignored.
    }
}

/**
 * A non-null text wins over textRes; textRes of 0 means no resource. Nothing shows when the
 * fragment has no activity.
 */
fun Fragment.toast(text: String? = null, textRes: Int = 0) {
    val activity = this.activity
    if (activity != null) {
        if (text != null) {
            CareDroidToast.showText(activity, text, CareDroidToast.Style.INFO, 0)
        } else if (textRes != 0) {
            CareDroidToast.showText(activity, resources.getString(textRes), CareDroidToast.Style.INFO, 0)
        }
    }
}

/**
 * Delegates to the Context version through the presenter's application context.
 */
fun BaseCareDroidPresenter.isCommunityUser(): Boolean {
    return this.applicationContext.isCommunityUser()
}

fun Context.isCommunityUser(): Boolean {
    // True when getCommunityApiKey reports a present value.
    return AccountServiceHelper.getCommunityApiKey(this).isPresent()
}

/**
 * The "CZDb" tag always leaves a Bugsnag breadcrumb, even when debug logging for it is off.
 */
fun whenLoggable(tagToCheck: String, tagToLog: String, msg: String) {
    if (tagToCheck == "CZDb") {
        Bugsnag.leaveBreadcrumb(msg)
    }
    // Log.isLoggable compares against the tag's configured level, which passes INFO and above by
    // default, so debug output usually needs the tag's level lowered.
    if (Log.isLoggable(tagToCheck, Log.DEBUG)) {
        Log.d(tagToCheck, msg)
    }
}

/**
 * Works through the list 999 samples at a time and returns the same list instance it was given.
 */
fun bindMeasurements(measurements: List<Sample>, clearVersionFields: Boolean): List<Sample> {
    // Following the slicing described above, 2,500 samples would be processed as chunks of 999,
    // 999 and 502.
    ListProcessor.on(measurements).slices(999, SampleSliceProcessor(clearVersionFields))
    return measurements
}

/**
 * The same Uri is used both as the person and as the target of the action.
 */
fun makeDefaultViewerUri(personUri: Uri, id: Long): Uri {
    return ModuleUri.performActionViewer("defaultAction")
            .forPerson(personUri)
            .on(personUri)
            .withId(id)
            .build()
}

/**
 * The positive button has no listener, so it only closes the dialog; discarding goes through
 * interceptClose.
 */
fun warnChangesDiscarded(editModuleInteractions: EditModuleInteractions): AlertDialog {
    // show() both builds and displays the dialog, and the returned dialog lets the caller dismiss
    // it later.
    return ComponentAlertDialogBuilder(editModuleInteractions.context)
            .setMessage(R.string.module_edit_unsaved_changes)
            .setPositiveButton(R.string.module_edit_keep_editing, null)
            .setNegativeButton(R.string.module_edit_discard, WarnChangesDiscardedAction(editModuleInteractions))
            .show()
}

/**
 * Listener for the discard button. It ignores which dialog and button fired and always calls
 * interceptClose on the stored interactions.
 */
class WarnChangesDiscardedAction(editModuleInteractions: EditModuleInteractions) : DialogInterface.OnClickListener {

    private val mEditModuleInteractions: EditModuleInteractions = editModuleInteractions

    override fun onClick(dialog: DialogInterface?, which: Int) {
        mEditModuleInteractions.interceptClose()
    }
}

/**
 * A null field counts as invalid; otherwise the trimmed text decides.
 */
fun isFieldIsValid(text: ClearEditText?): Boolean = (text != null) && text.trimmedText.isFieldIsValid()

/**
 * Soft-deleted people are excluded. SQLException is rethrown unchecked, so callers need no checked
 * handling.
 */
fun preparePersonQuery(personId: String?): PreparedQuery<Person> {
    try {
        return Content.get()
                .getBaseDao(Person::class.java)
                .queryBuilder()
                .where()
                .eq("id", personId).and()
                .eq("is_deleted", false)
                .prepare()
    } catch (e: SQLException) {
        throw RuntimeException(e)
    }

}

fun CardConfigEmitter.pushDisplayCardState(cardConfigs: List<CardConfig>) {
    // toMutableList makes a new list, so later changes to cardConfigs do not reach the pushed
    // state.
    getCardConfigEmitter(this).pushState(CardViewItemState.DisplayCards(cardConfigs.toMutableList()))
}

/**
 * A single config is wrapped in a one-item list for the dismiss state.
 */
fun CardConfigEmitter.pushDismissCardState(cardConfig: CardConfig) {
    getCardConfigEmitter(this).pushState(CardViewItemState.DismissCards(mutableListOf(cardConfig)))
}

/**
 * Launches a prompt asking the user whether or not they wish to join the community.
 *
 * @param context the context where the prompt is displayed from
 * @param personURI the corresponding person's Uri
 * @param communityArticleId the article Id of the community to join
 * @param communityURL the main URL of the community to join
 * @param postAction the action to be executed once joined
 * @param onActionEndCallback the callback run when the user accepts the prompt
 * @param onCanceledCallback the callback run when the user declines or cancels the prompt
 */
fun showCommunityJoinPrompt(context: Context,
                                   personURI: Uri,
                                   communityArticleId: String? = null,
                                   communityURL: Uri? = null,
                                   postAction: CommunityJoinPostAction? = null,
                                   onActionEndCallback: (Uri) -> Unit,
                                   onCanceledCallback: () -> Unit) {
    // Cancelling by back press or outside touch runs the same onCanceledCallback as the negative
    // button.
    ComponentAlertDialogBuilder(context)
            .setTitle(context.getString(R.string.module_community_join_prompt_title))
            .setMessage(context.getString(R.string.module_community_join_prompt_body))
            .setCancelable(true)
            .setPositiveButton(R.string.module_community_join_prompt_positive_button,
                    CommunityJoinPositiveAction(onActionEndCallback, communityURL, communityArticleId, postAction, personURI))
            .setNegativeButton(R.string.module_community_join_prompt_negative_button, CommunityJoinNegativeAction(onCanceledCallback))
            .setOnCancelListener(CommunityJoinCancelAction(onCanceledCallback))
            .show()
}

// Fills in the fragment overload's defaults: bit 1 the source of the fragment's Uri,
// bit 2 no community URL, bit 4 no post action.
fun showCommunityJoinPromptWithDefaults(fragment: BaseFragment,
                                        communityArticleId: String?,
                                        communityURL: Uri?,
                                        postAction: CommunityJoinPostAction?,
                                        onActionEndCallback: (Uri) -> Unit,
                                        onCanceledCallback: () -> Unit,
                                        mask: Int) {
    // For example, mask 5 sets bits 1 and 4. The article id is then taken from the source of
    // fragment.uri, the given communityURL is kept, and postAction becomes null.
    fragment.showCommunityJoinPrompt(
            if ((mask and 1) != 0) ModuleUri.getSource(fragment.uri) else communityArticleId,
            if ((mask and 2) != 0) null else communityURL,
            if ((mask and 4) != 0) null else postAction,
            onActionEndCallback,
            onCanceledCallback)
}

/**
 * Holds everything needed to build the join action Uri, which is only assembled when the positive
 * button is pressed.
 */
private class CommunityJoinPositiveAction(val onActionEndCallback: (Uri) -> Unit,
                                          val communityURL: Uri?,
                                          val communityArticleId: String? = null,
                                          val postAction: CommunityJoinPostAction? = null,
                                          val personURI: Uri) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The callback runs before the dialog is dismissed.
        onActionEndCallback(ModuleUri.performActionJoinCommunity("join")
                .on(personURI)
                .fromUri(communityURL)
                .fromArticleId(communityArticleId)
                .withPostAction(postAction)
                .build())
        // The safe call skips dismissing when the listener receives no dialog.
        dialog?.dismiss()
    }

}

/**
 * The negative button runs onCanceledCallback and then dismisses the dialog.
 */
private class CommunityJoinNegativeAction(val onCanceledCallback: () -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        onCanceledCallback()
        dialog?.dismiss()
    }
}

/**
 * Handles back press and outside touch, which cancel the dialog without going through either
 * button.
 */
private class CommunityJoinCancelAction(val onCanceledCallback: () -> Unit) : DialogInterface.OnCancelListener {

    /**
     * No dismiss here: a cancelled dialog is already being dismissed.
     */
    override fun onCancel(dialog: DialogInterface?) {
        onCanceledCallback()
    }
}

/**
 * Empty counts as absent; whitespace-only text counts as present.
 */
fun CharSequence?.isPresent(): Boolean {
    return this != null && this.isNotEmpty()
}

/**
 * Uri.EMPTY is treated the same as null.
 */
fun Uri?.isPresent(): Boolean {
    return this != null && this != Uri.EMPTY
}

fun whenLoggable(tag: String, msg: String) {
    // The same tag is used both to check loggability and to log.
    whenLoggable(tag, tag, msg)
}

fun Sample.getDataType(measurement: String): DataType {
    // Asks the sample's tracker for the DataType of the named measurement.
    return tracker.getDataType(measurement)
}

/**
 * Inclusive range, so exactly 28, 29, 30 and 31 match.
 */
fun Int.isColorType(): Boolean {
    return this >= TypedValue.TYPE_FIRST_COLOR_INT && this <= TypedValue.TYPE_LAST_COLOR_INT
}

fun Int.isMetric(): Boolean {
    // Only the value 1 counts; every other value, 0 included, is not metric.
    return this == 1
}
