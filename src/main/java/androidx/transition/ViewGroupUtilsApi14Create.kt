/*
 * Top-level helpers compiled into the ViewGroupUtilsApi14 Java class, which JvmMultifileClass lets
 * other files share. createAnimatorFromXml walks animator XML with a pull parser. It recurses for
 * each set, attaches the children to that set by its ordering, and turns propertyValuesHolder and
 * keyframe elements into value holders. createNewKeyframe supplies the padding keyframes that
 * parsing adds at fractions 0 and 1. The remaining functions are factories: module configs by
 * name, a medication reminder, share chooser intents carrying SharesheetReceiver extras, and a
 * vector drawable themed by its context.
 */
@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.support.v4.media.MediaDescriptionCompatApi21.Builder
import android.util.AttributeSet
import android.util.Xml
import android.view.animation.AnimationUtils
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.State
import com.evvinex.caredroid.careapp.receiver.SharesheetReceiver
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.evvinex.Config
import com.evvinex.caredroid.careapp.ui.modules.reminders.ReminderBucket
import com.evvinex.caredroid.utils.DateUtils
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Reads the elements nested under the parser's current position until the matching end tag,
 * building one animator per objectAnimator, animator or set element. With a parentAnimator, the
 * built animators become its children and are played by sequenceOrdering. theme may be null. The
 * same attrs and pathErrorScale are passed on for every element. Any unknown element name throws
 * and ends the parse.
 */
@Throws(XmlPullParserException::class, IOException::class)
fun createAnimatorFromXml(context: Context, res: Resources, theme: Resources.Theme?, parser: XmlPullParser, attrs: AttributeSet, parentAnimator: AnimatorSet?, sequenceOrdering: Int, pathErrorScale: Float): Animator? {

    // anim holds the most recent animator built at this depth. A propertyValuesHolder element does
    // not replace it; it writes its values into it.
    var anim: Animator? = null
    // Stays null until the first child is added.
    var childAnims: ArrayList<Animator?>? = null

    // Recorded before the loop: an END_TAG deeper than this belongs to a nested element and does
    // not stop the loop.
    val depth = parser.depth

    // next() runs before each check. The loop stops at the END_TAG that closes the starting depth,
    // or at END_DOCUMENT.
    while (((parser.next() != XmlPullParser.END_TAG) || (parser.depth > depth)) && (parser.eventType != XmlPullParser.END_DOCUMENT)) {

        // Only START_TAG is handled. Text and end tags of nested elements are skipped.
        if (parser.eventType != XmlPullParser.START_TAG) {
            // continue goes straight back to the loop condition, whose next() advances the parser.
            continue
        }

        // valid decides whether anim joins the parent's children, and only the holder branch
        // clears it.
        var valid = true

        val name = parser.name

        // Element names are matched exactly and case-sensitively.
        if ("objectAnimator" == name) {
            anim = ObjectAnimator()
            // The ObjectAnimator is made here and handed to loadAnimator to fill, and the return
            // value is not used.
            loadAnimator(context, res, theme, attrs, anim, pathErrorScale, parser)

        } else if ("animator" == name) {
            // With null passed in, anim is whatever loadAnimator returns.
            anim = loadAnimator(context, res, theme, attrs, null, pathErrorScale, parser)

        } else if ("set" == name) {
            anim = AnimatorSet()

            val setAttrs = Builder.obtainAttributes(res, theme, attrs, AndroidResources.STYLEABLE_ANIMATOR_SET)

            // ordering sits at index 0 of STYLEABLE_ANIMATOR_SET, and the default 0 makes the
            // children play together.
            val ordering = Builder.getNamedInt(setAttrs, parser, "ordering", 0, 0)

            // This recursion consumes the set's children up to its end tag and attaches them to
            // this set with the set's own ordering.
            createAnimatorFromXml(context, res, theme, parser, attrs, anim, ordering, pathErrorScale)

            // Recycled only after the nested parse is done with setAttrs.
            setAttrs.recycle()

        } else if ("propertyValuesHolder" == name) {

            // Collects holders from all sibling propertyValuesHolder elements and stays null when
            // none yields a holder.
            var valueList: ArrayList<PropertyValuesHolder>? = null

            // Created once but used for every holder: it reads whatever element the parser is on
            // when obtainAttributes is called.
            val paramAttrs = Xml.asAttributeSet(parser)

            // Reads this holder and any sibling holders up to the enclosing end tag.
            while (true) {

                // Reads the current event without advancing, so the first pass sees the holder's
                // START_TAG that brought control here.
                val eventType = parser.eventType

                // Stops at the first END_TAG and leaves the parser on it for the outer loop's
                // next() call.
                if ((eventType == XmlPullParser.END_TAG) || (eventType == XmlPullParser.END_DOCUMENT)) {
                    break
                }

                if (eventType != XmlPullParser.START_TAG) {
                    parser.next()
                    continue
                }

                // Any other start tag at this level is passed over by the next() at the bottom of
                // this loop.
                if (parser.name == "propertyValuesHolder") {

                    val pvhAttrs = Builder.obtainAttributes(res, theme, paramAttrs, AndroidResources.STYLEABLE_PROPERTY_VALUES_HOLDER)

                    // propName is null when the element has no propertyName attribute, and it is
                    // passed on as given.
                    val propName = Builder.getNamedString(pvhAttrs, parser, "propertyName", 3)

                    // Value types: 0 float, 1 int, 3 color, 4 not given.
                    val valueType = Builder.getNamedInt(pvhAttrs, parser, "valueType", 2, 4)

                    // Starts from the declared type. Value 4 means the type is inferred from the
                    // first keyframe.
                    var keyframeValueType = valueType

                    var keyframeList: ArrayList<Keyframe>? = null

                    while (true) {

                        // Advances first, so the holder's own start tag is not seen again. For a
                        // keyframe with no content, the next() at its end already stepped onto its
                        // end tag, so this call moves past it and only the holder's end tag stops
                        // the scan.
                        val type = parser.next()

                        if ((type == XmlPullParser.END_TAG) || (type == XmlPullParser.END_DOCUMENT)) {
                            break
                        }

                        // parser.name is null for text events, so whitespace between keyframes
                        // fails this test and is skipped.
                        if ("keyframe" == parser.name) {

                            var hasValue: Boolean

                            var frame: Keyframe? = null

                            // Only the first keyframe runs this inference. It overwrites
                            // keyframeValueType with 3 or 0, so every later keyframe in this
                            // holder reuses that type.
                            if (keyframeValueType == 4) {

                                /*
                                    When no value type is specified, we need to get the value to figure it out:
                                    - If there is no value, then this is a float type Keyframe
                                    - If there IS a value, we check the value for a color or float,
                                      and default to float if the value type cannot be ascertained.
                                 */
                                val keyframeAttrs = Builder.obtainAttributes(res, theme, Xml.asAttributeSet(parser), AndroidResources.STYLEABLE_KEYFRAME)

                                // hasAttribute looks at the XML element itself, so a value that
                                // only a theme or style would supply is treated as absent.
                                val value = if (Builder.hasAttribute(parser, "value")) {
                                    keyframeAttrs.peekValue(0)
                                } else {
                                    null
                                }

                                // A value whose TypedValue type passes isColorType makes the whole
                                // holder a color holder (3); any other value, or no value, makes
                                // it float (0).
                                keyframeValueType = if (value != null && value.type.isColorType()) {
                                    3

                                } else {
                                    0
                                }

                                // Recycled at once, because the keyframe is read again below with
                                // a fresh array.
                                keyframeAttrs.recycle()
                            }

                            // Obtained anew for this keyframe through a new attribute view of the
                            // parser's current element.
                            val keyframeAttrs = Builder.obtainAttributes(res, theme, Xml.asAttributeSet(parser), AndroidResources.STYLEABLE_KEYFRAME)

                            // A fraction of -1 means "not given". Such fractions are filled in
                            // after all keyframes are read.
                            val fraction = Builder.getNamedFloat(keyframeAttrs, parser, "fraction", 3, -1f)

                            val value = if (Builder.hasAttribute(parser, "value")) {
                                keyframeAttrs.peekValue(0)
                            } else {
                                null
                            }

                            hasValue = (value != null)

                            val frameType = if (keyframeValueType == 4) {
                                if (value != null && value.type.isColorType()) {
                                    3
                                } else {
                                    0
                                }
                            } else {
                                keyframeValueType
                            }

                            if (hasValue) {
                                when (frameType) {
                                    0 -> {
                                        frame = Keyframe.ofFloat(fraction, Builder.getNamedFloat(keyframeAttrs, parser, "value", 0, 0f))
                                    }
                                    // Colors are stored as packed ints, so they use int keyframes.
                                    // The ArgbEvaluator set below then blends them per channel.
                                    1, 3 -> {
                                        frame = Keyframe.ofInt(fraction, Builder.getNamedInt(keyframeAttrs, parser, "value", 0, 0))
                                    }
                                }
                            } else {
                                // A keyframe with no value has no value of its own to animate to.
                                frame = if (frameType == 0) {
                                    Keyframe.ofFloat(fraction)
                                } else {
                                    Keyframe.ofInt(fraction)
                                }
                            }

                            // Checked on the XML element, so only an interpolator written on the
                            // keyframe itself is loaded.
                            val resID = if (Builder.hasAttribute(parser, "interpolator")) {
                                keyframeAttrs.getResourceId(1, 0)
                            } else {
                                0
                            }

                            // A resource id of 0 means no interpolator was given.
                            if (resID > 0) {
                                // Each keyframe can carry its own interpolator, loaded from the
                                // resource id by AnimationUtils.
                                frame!!.interpolator = AnimationUtils.loadInterpolator(context, resID)
                            }

                            // Recycled after the last read of fraction, value and interpolator.
                            keyframeAttrs.recycle()

                            if (frame != null) {

                                if (keyframeList == null) {
                                    keyframeList = ArrayList()
                                }

                                keyframeList.add(frame)
                            }

                            // Steps onto the keyframe's end tag, which the next() at the top of
                            // the loop then passes.
                            parser.next()
                        }
                    }

                    var pvh: PropertyValuesHolder? = null

                    // Keyframes take precedence, so the holder's valueFrom and valueTo are read
                    // only when no keyframe was parsed.
                    if (keyframeList != null && keyframeList.size > 0) {

                        // count must track every insertion, because the array below is sized from
                        // it.
                        var count = keyframeList.size

                        val first = keyframeList.get(0)
                        // With a single keyframe, first and last are the same object.
                        val last = keyframeList.get(count - 1)

                        // Worked example: fractions 0.5, -1 become 0.5, 1 when the last fraction
                        // is set to 1, then 0, 0.5, 1 when a copy is inserted at 0, so count goes
                        // from 2 to 3.
                        var endFraction = last.fraction

                        // A last fraction below 0 was never given, so it is set to 1. A fraction
                        // in [0, 1) gets a valueless copy appended at 1, so the animation always
                        // ends at fraction 1.
                        if (endFraction < 1) {
                            if (endFraction < 0) {
                                last.fraction = 1f
                            } else {
                                keyframeList.add(keyframeList.size, createNewKeyframe(last, 1f))
                                count += 1
                            }
                        }

                        // Read only after the end fix-up. With one keyframe that has no fraction,
                        // that keyframe was just moved to 1, so startFraction is 1 and a copy is
                        // inserted at 0, giving 0, 1.
                        val startFraction = first.fraction

                        // Same rule at the start: a missing fraction becomes 0, and a positive one
                        // gets a copy inserted at 0. first and last were captured before any
                        // insertion, so they still refer to the parsed keyframes.
                        if (startFraction != 0f) {
                            if (startFraction < 0) {
                                first.fraction = 0f
                            } else {
                                keyframeList.add(0, createNewKeyframe(first, 0f))
                                count += 1
                            }
                        }

                        val keyframes = arrayOfNulls<Keyframe>(count)

                        // The array is exactly the list's size, so toArray fills it in list order.
                        keyframeList.toArray(keyframes)

                        for (i in 0 until count) {
                            val keyframe = keyframes[i]
                            if (keyframe!!.fraction < 0) {
                                if (i == 0) {
                                    keyframe.fraction = 0f

                                } else if (i == count - 1) {
                                    keyframe.fraction = 1f

                                } else {
                                    // A run of inner keyframes without a fraction is spread evenly
                                    // between the keyframe before it and the first set one after it.
                                    var endIndex = i
                                    // endIndex ends on the last unset keyframe of the run, and the
                                    // scan stops before the final keyframe, so endIndex + 1 is at
                                    // most count - 1.
                                    for (j in i + 1 until count - 1) {
                                        if (keyframes[j]!!.fraction >= 0) {
                                            break
                                        }
                                        endIndex = j
                                    }

                                    // Worked example: fractions 0.2, -1, -1, 0.8 become 0, 0.2,
                                    // -1, -1, 0.8, 1 after padding. The run covers i=2..3, so
                                    // fractionInc = (0.8 - 0.2) / (3 - 2 + 2) = 0.2, which gives
                                    // 0.4 and 0.6.
                                    val fractionInc = (keyframes[endIndex + 1]!!.fraction - keyframes[i - 1]!!.fraction) / (endIndex - i + 2)

                                    // Each filled fraction builds on the one just set, so the run
                                    // rises in equal steps, and the outer loop then finds those
                                    // entries set and skips them.
                                    for (j in i..endIndex) {
                                        keyframes[j]!!.fraction = keyframes[j - 1]!!.fraction + fractionInc
                                    }
                                }
                            }
                        }

                        // The keyframes keep document order; nothing here sorts them by fraction.
                        pvh = PropertyValuesHolder.ofKeyframe(propName, *keyframes)

                        // Only a color holder gets ArgbEvaluator. Without it, packed colors would
                        // interpolate as plain ints.
                        if (keyframeValueType == 3) {
                            pvh.setEvaluator(ArgbEvaluator.getInstance())
                        }
                    }

                    // A holder with no keyframes is built from its own attributes instead.
                    if (pvh == null) {
                        // getPVH receives the declared valueType (4 when absent) and indices 0 and
                        // 1, the valueFrom and valueTo positions in
                        // STYLEABLE_PROPERTY_VALUES_HOLDER.
                        pvh = getPVH(pvhAttrs, valueType, 0, 1, propName)
                    }

                    // When pvh is still null, this holder adds nothing.
                    if (pvh != null) {

                        if (valueList == null) {
                            valueList = ArrayList()
                        }
                        valueList.add(pvh)
                    }

                    // Recycled only after getPVH, the last reader of pvhAttrs.
                    pvhAttrs.recycle()
                }

                // Moves past the holder's end tag, or past any skipped event, before the next
                // check.
                parser.next()
            }

            // No holder was built, so values is null and nothing is set on the animator.
            val values = valueList?.toTypedArray()

            // anim is the animator an earlier sibling element built in this loop, or null. When it
            // is null or an AnimatorSet, the values are dropped.
            if (values != null && anim is ValueAnimator) {
                // setValues replaces any holders the animator already had.
                anim.setValues(*values)
            }

            // A holder is not an animator, so it is never added to the parent's children.
            valid = false

        } else {
            // Any element other than the four known names aborts the whole parse.
            throw RuntimeException("Unknown animator name: " + parser.name)
        }

        // Children are collected only when there is a parent set to receive them.
        if (parentAnimator != null && valid) {

            if (childAnims == null) {
                childAnims = ArrayList()
            }

            childAnims.add(anim)
        }
    }
    // A set with no child elements gets no playTogether or playSequentially call.
    if (parentAnimator != null && childAnims != null) {

        // The list is copied into an array for the vararg play calls.
        val animsArray = arrayOfNulls<Animator>(childAnims.size)

        var index = 0
        for (child in childAnims) {
            animsArray[index++] = child
        }

        // Ordering 0 plays the children together. Any other value plays them one after another, in
        // document order.
        if (sequenceOrdering == 0) {
            parentAnimator.playTogether(*animsArray)

        } else {
            parentAnimator.playSequentially(*animsArray)
        }
    }
    // Returns the last top-level element built at this depth. Earlier ones reach the caller only
    // through parentAnimator.
    return anim
}

/**
 * The cast is unchecked. A caller asking for a T that does not match the module's Config fails
 * with ClassCastException at the use site, not here.
 */
@Suppress("UNCHECKED_CAST")
fun <T : ModuleConfig> createConfig(context: Context, moduleName: String): T = when (moduleName) {
    "evvinex" -> Config(context) as T
    "settings" -> com.evvinex.caredroid.careapp.ui.modules.settings.Config(context) as T
    "home" -> com.evvinex.caredroid.careapp.ui.modules.home.Config(context) as T
    "calendar" -> com.evvinex.caredroid.careapp.ui.modules.calendar.Config(context) as T
    "inbox_messages" -> com.evvinex.caredroid.careapp.ui.modules.inbox.messages.Config(context) as T
    "inbox" -> com.evvinex.caredroid.careapp.ui.modules.inbox.Config(context) as T
    "adherence" -> com.evvinex.caredroid.careapp.ui.modules.medications.adherence.Config(context) as T
    "medications" -> com.evvinex.caredroid.careapp.ui.modules.medications.Config(context) as T
    "medications_share_previews" -> com.evvinex.caredroid.careapp.ui.modules.medications.share.Config(context) as T
    "contacts" -> com.evvinex.caredroid.careapp.ui.modules.contacts.Config(context) as T
    "web_view" -> com.evvinex.caredroid.careapp.ui.modules.webview.Config(context) as T
    "files" -> com.evvinex.caredroid.careapp.ui.modules.uploads.Config(context) as T
    "more" -> com.evvinex.caredroid.careapp.ui.modules.more.Config(context) as T
    "comments" -> com.evvinex.caredroid.careapp.ui.modules.journals.comments.Config(context) as T
    "journal" -> com.evvinex.caredroid.careapp.ui.modules.journals.Config(context) as T
    "notes" -> com.evvinex.caredroid.careapp.ui.modules.notes.Config(context) as T
    "profile" -> com.evvinex.caredroid.careapp.ui.modules.profile.Config(context) as T
    "wallet" -> com.evvinex.caredroid.careapp.ui.modules.wallet.Config(context) as T
    "tracking_setup" -> com.evvinex.caredroid.careapp.ui.modules.tracking.setup.Config(context) as T
    "tracking" -> com.evvinex.caredroid.careapp.ui.modules.tracking.Config(context) as T
    "tracking_reminder" -> com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.Config(context) as T
    "to-dos" -> com.evvinex.caredroid.careapp.ui.modules.todos.Config(context) as T
    "medications_scan_promote" -> com.evvinex.caredroid.careapp.ui.modules.scanner.promote.Config(context) as T
    "scanner" -> com.evvinex.caredroid.careapp.ui.modules.scanner.Config(context) as T
    "insurance" -> com.evvinex.caredroid.careapp.ui.modules.insurance.Config(context) as T
    "notifications" -> com.evvinex.caredroid.careapp.ui.modules.notifications.Config(context) as T
    "icons_debug" -> com.evvinex.caredroid.careapp.ui.modules.debug.icons.Config(context) as T
    "debug_ciuri" -> com.evvinex.caredroid.careapp.ui.modules.debug.ciuri.Config(context) as T
    "share_with" -> com.evvinex.caredroid.careapp.ui.modules.share.Config(context) as T
    "share_with_someone" -> com.evvinex.caredroid.careapp.ui.modules.share.someone.Config(context) as T
    "share_with_beloved" -> com.evvinex.caredroid.careapp.ui.modules.share.invitation.Config(context) as T
    "web_flow" -> com.evvinex.caredroid.careapp.ui.modules.flow.web.Config(context) as T
    "flow" -> com.evvinex.caredroid.careapp.ui.modules.flow.Config(context) as T
    "onboarding_flow" -> com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.Config(context) as T
    "settings_notifications_sounds" -> com.evvinex.caredroid.careapp.ui.modules.settings.notifications.Config(context) as T
    "referrals" -> com.evvinex.caredroid.careapp.ui.modules.referral.Config(context) as T
    "achievements" -> com.evvinex.caredroid.careapp.ui.modules.achievements.Config(context) as T
    "medical_procedures" -> com.evvinex.caredroid.careapp.ui.modules.medical_procedures.Config(context) as T
    "auth" -> com.evvinex.caredroid.careapp.ui.modules.auth.Config(context) as T
    "dashboard" -> com.evvinex.caredroid.careapp.ui.modules.dashboard.Config(context) as T

    "excluded_user" -> com.evvinex.caredroid.careapp.ui.modules.erroralert.Config(context) as T
    "tracking_target" -> com.evvinex.caredroid.careapp.ui.modules.tracking.target.Config(context) as T
    "tracking_print" -> com.evvinex.caredroid.careapp.ui.modules.tracking.share.Config(context) as T
    "community_posts" -> com.evvinex.caredroid.careapp.ui.modules.community.posts.Config(context) as T
    "community_category_group" -> com.evvinex.caredroid.careapp.ui.modules.community.group.Config(context) as T

    "community_profile" -> com.evvinex.caredroid.careapp.ui.modules.community.profile.Config(context) as T
    "community" -> com.evvinex.caredroid.careapp.ui.modules.community.Config(context) as T
    "community_topics" -> com.evvinex.caredroid.careapp.ui.modules.community.topics.Config(context) as T
    "accept_invitation" -> com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.Config(context) as T
    "approve_invitation" -> com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve.Config(context) as T

    else -> throw IllegalArgumentException("No config found for module name '$moduleName'")
}

/**
 * Create a keyframe that is the same as referenceKeyframe, but with a new fraction.
 */
fun createNewKeyframe(referenceKeyframe: Keyframe, fraction: Float): Keyframe = when (referenceKeyframe.type) {
    // Keyframe reports primitive float and int classes for its float and int kinds. Any other type
    // gets an object keyframe.
    Float::class.javaPrimitiveType -> Keyframe.ofFloat(fraction)
    // Int and color keyframes are both built with Keyframe.ofInt, so both get an int copy. Only
    // the kind and fraction carry over: the new keyframe has no value and no interpolator.
    Int::class.javaPrimitiveType -> Keyframe.ofInt(fraction)
    else -> Keyframe.ofObject(fraction)
}

/**
 * With no rRule given, the reminder uses the daily rule. It is marked as created, stamped with the
 * current UTC time, and its remind time is formatted with HH_mm from the bucket's local time.
 */
fun createReminder(
    personId: String,
    reminderBucket: ReminderBucket,
    rRule: String = "FREQ=DAILY"
): MedicationReminder = MedicationReminder.create().apply {
    // rRule is stored as given, with no parsing or check.
    this.rRule = rRule
    this.edition = State(State.Operation.CREATED)
    this.personId = personId
    // createdAt is taken from DateUtils at the moment of the call, so two reminders made apart get
    // different stamps.
    this.createdAt = DateUtils.getTimeNowUTCStr()
    this.remindAt = reminderBucket.localTime.toString(DateUtils.HH_mm)
    // The label is copied from the bucket as it is, and the reminder keeps no reference to the
    // bucket.
    this.label = reminderBucket.label
}


/**
 * Builds a chooser intent for sharing a file of the given mime type.
 */
fun createShareDocumentIntent(
    mimeType: String,
    uri: Uri,
    dialogTitle: String,
    subject: String,
    body: String,
    shareItem: String,
    requestToken: String,
    customProperties: HashMap<String, Serializable>
): Intent {

    val sendIntent = Intent()
    sendIntent.action = Intent.ACTION_SEND
    // An empty recipient array leaves the address field blank in apps that read EXTRA_EMAIL.
    sendIntent.putExtra(Intent.EXTRA_EMAIL, emptyArray<String>())
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
    sendIntent.putExtra(Intent.EXTRA_TEXT, body)
    // EXTRA_STREAM carries the file, while the subject and text go along for target apps that use
    // them.
    sendIntent.putExtra(Intent.EXTRA_STREAM, uri)

    // The share extras are written into sendIntent itself, so they travel with whichever app is
    // chosen.
    val extras = SharesheetReceiver.Extras(shareItem, requestToken, customProperties)
    extras.toIntent(sendIntent)

    // Lets the chosen app read the shared uri
    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    // The type must match the file at uri so the chooser offers apps that can open it.
    sendIntent.type = mimeType
    // The chooser always shows the app picker with dialogTitle rather than reusing a default
    // handler.
    return Intent.createChooser(sendIntent, dialogTitle)
}

/**
 * @desc The intent used when sharing plain text, with the share extras attached
 */
fun createShareTextIntent(
    dialogTitle: String,
    subject: String,
    body: String,
    shareItem: String,
    requestToken: String = Authorities.createItemId().toString(),
    customProperties: HashMap<String, Serializable> = HashMap()
): Intent {

    // When no token is passed, each call gets a fresh id from Authorities.createItemId().
    val sendIntent = Intent()
    sendIntent.action = Intent.ACTION_SEND
    // Same extras as the document intent, but with no stream and no read-uri flag, since no file
    // is shared.
    sendIntent.putExtra(Intent.EXTRA_EMAIL, emptyArray<String>())
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
    sendIntent.putExtra(Intent.EXTRA_TEXT, body)

    val extras = SharesheetReceiver.Extras(shareItem, requestToken, customProperties)
    // The same SharesheetReceiver extras as the document intent, so both kinds of share carry
    // shareItem, the token and the custom properties in the same way.
    extras.toIntent(sendIntent)

    // text/plain limits the chooser to apps that accept plain text.
    sendIntent.type = "text/plain"
    return Intent.createChooser(sendIntent, dialogTitle)
}

/**
 * Throws rather than returning null when VectorDrawableCompat.create gives null.
 */
fun Context.createVectorDrawable(@DrawableRes drawableRes: Int): VectorDrawableCompat {
    // The receiver's resources and theme are used, so theme attributes in the drawable resolve
    // against this context.
    return VectorDrawableCompat.create(resources, drawableRes , theme)!!
}
