/*
 * Gathers top-level helpers that compile, with the other files of the same JvmName, into one JVM
 * facade class. The helpers cover a session identity check, a speech support check, a recursive
 * file lister, image loading through the shared Picasso instance, inflation of a ValueAnimator
 * from XML attributes, two-pass bitmap decoding and a concurrent map over coroutines. load
 * dereferences sInstance with !!, so with(context) must have built it before any picture is
 * loaded. loadAndFitPicture chains load with a sized transformation. makeBitmap always hands its
 * descriptor to closeSilently on exit. loadAnimator reads two attribute arrays, fills the given or
 * a new animator, and recycles both arrays before returning.
 */
@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PathMeasure
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.support.v4.media.MediaDescriptionCompatApi21.Builder
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.InflateException
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.evvinex.caredroid.CareDroidPicasso.PreviewTransformation
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.content.dao.BaseCacheModelDaoObserver
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.State
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.pods.camera.BitmapManager
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.xmlpull.v1.XmlPullParser

/**
 * True when this person's id equals the person id held by the current session.
 */
fun Person.isSelfCareBeloved(): Boolean {
    val instance = SessionController.getInstance()
    // TextUtils.equals also returns true when both ids are null.
    return TextUtils.equals(id, instance.personId)
}

/**
 * The package manager is queried on every call, so nothing is cached between calls.
 */
fun Context.isSpeechRecognitionSupported(): Boolean {
    // True when at least one activity handles the speech-recognition intent.
    return packageManager.queryIntentActivities(Intent("android.speech.action.RECOGNIZE_SPEECH"), 0).size != 0
}

/**
 * Recursively collects the files below [file], skipping entries whose name starts with [prefix].
 */
fun listFiles(file: File, list: MutableList<File>, prefix: String) {
    // A directory is descended into only when the prefix is empty or its own name does not start
    // with the prefix, so a prefixed directory's whole subtree is skipped. With prefix ".", a
    // directory ".cache" contributes nothing, while inside "a" the file ".tmp" is left out and
    // "b.txt" is added. A plain file passed as the root adds nothing, because files are only added
    // as children of a directory.
    if (file.isDirectory && (TextUtils.isEmpty(prefix) || !file.name.startsWith(prefix))) {
        // File.listFiles returns null when the directory can't be read, and such a directory is
        // then skipped.
        val children = file.listFiles()
        if (children != null) {
            // Entries come out depth-first, in whatever order File.listFiles returns them, which
            // has no guaranteed sort.
            for (child in children) {
                // Files are added unless the prefix is non-empty and the file name starts with it.
                if (!child.isDirectory && !(!TextUtils.isEmpty(prefix) && child.name.startsWith(prefix))) {
                    list.add(child)
                }
                // Called for every child; a plain file returns at once because it is not a
                // directory.
                listFiles(child, list, prefix)
            }
        }
    }
}

fun load(path: String?): RequestCreator? {
    val creator: RequestCreator?
    if (path != null) {
        val scheme = Uri.parse(path).scheme
        creator = if (scheme != null) {
            if (scheme.contains("http")) sInstance!!.load(path) else sInstance!!.load(path)
        } else {
            // A path without a scheme is loaded as a local file.
            sInstance!!.load(File(path))
        }
    } else {
        creator = null
    }
    return creator
}

/**
 * Sizes the preview from two dimension resources rather than from the view, so the same numbers
 * apply whatever the view's layout.
 */
fun loadAndFitPicture(context: Context, path: String?, view: ImageView, widthResId: Int, heightResId: Int) {
    val resources = context.resources
    val creator = load(path)
    // getDimension returns pixels as a float and toInt drops the fraction, so 120.75 becomes 120.
    val width = resources.getDimension(widthResId).toInt()
    val height = resources.getDimension(heightResId).toInt()
    // Nothing is loaded when path is null.
    if (creator != null) {
        creator.transform(PreviewTransformation(width, height))
        // The callback is null, so neither success nor failure of the load is reported back.
        creator.into(view, null)
    }
}

/**
 * Builds or fills a ValueAnimator from the animator attributes, and from the property-animator
 * attributes when those exist. When pathData is present, the path is sampled into x and y keyframe
 * arrays. Otherwise a single property name is set. The duration, delay, repeat settings and an
 * optional interpolator are applied in every case.
 */
fun loadAnimator(
    context: Context,
    res: Resources,
    theme: Resources.Theme?,
    attrs: AttributeSet?,
    animator: ValueAnimator?,
    pathErrorScale: Float,
    parser: XmlPullParser
): ValueAnimator {
    val attributes = Builder.obtainAttributes(res, theme, attrs, AndroidResources.STYLEABLE_ANIMATOR)
    val propertyAttributes: TypedArray? =
        Builder.obtainAttributes(res, theme, attrs, AndroidResources.STYLEABLE_PROPERTY_ANIMATOR)
    var resID: Int

    // The supplied animator is configured in place; a new one is created only when none is given.
    val anim: ValueAnimator = animator ?: ValueAnimator()
    val duration = Builder.getNamedInt(attributes, parser, "duration", 1, 300).toLong()
    val startDelay = Builder.getNamedInt(attributes, parser, "startOffset", 2, 0).toLong()
    var valueType = Builder.getNamedInt(attributes, parser, "valueType", 7, 4)
    // Values are set only when both valueFrom and valueTo are present; otherwise the animator
    // keeps any values it already had.
    if (Builder.hasAttribute(parser, "valueFrom") && Builder.hasAttribute(parser, "valueTo")) {
        if (valueType == 4) {
            // peekValue returns null when the attribute is not defined, which the hasFrom and
            // hasTo flags capture.
            val tvFrom = attributes.peekValue(5)
            val hasFrom = tvFrom != null
            val fromType = if (hasFrom) tvFrom!!.type else 0
            val tvTo = attributes.peekValue(6)
            val hasTo = tvTo != null
            val toType = if (hasTo) tvTo!!.type else 0
            // An inferred type (4) becomes 3 when either end is a color type; otherwise it becomes
            // 0.
            valueType = if ((hasFrom && fromType.isColorType()) || (hasTo && toType.isColorType())) 3 else 0
        }
        // A null holder leaves the animator's values untouched.
        val pvh = getPVH(attributes, valueType, 5, 6, "")
        if (pvh != null) {
            anim.setValues(pvh)
        }
    }
    anim.setDuration(duration)
    anim.setStartDelay(startDelay)
    anim.setRepeatCount(Builder.getNamedInt(attributes, parser, "repeatCount", 3, 0))
    anim.setRepeatMode(Builder.getNamedInt(attributes, parser, "repeatMode", 4, 1))
    if (propertyAttributes != null) {
        // Whenever propertyAttributes is non-null, anim must be an ObjectAnimator or this cast
        // throws.
        val objectAnim = anim as ObjectAnimator
        val pathData = Builder.getNamedString(propertyAttributes, parser, "pathData", 1)
        if (pathData != null) {
            val xName = Builder.getNamedString(propertyAttributes, parser, "propertyXName", 2)
            val yName = Builder.getNamedString(propertyAttributes, parser, "propertyYName", 3)
            // Path-based animation needs at least one target property; this also guarantees that x
            // and pvhY are not both null below.
            if (xName == null && yName == null) {
                throw InflateException(propertyAttributes.positionDescription + " propertyXName or propertyYName is needed for PathData")
            }
            val paths = Builder.createPathFromPathData(pathData)
            // A larger pathErrorScale widens the spacing between samples and so yields fewer
            // points.
            val precision = 0.5f * pathErrorScale
            // Cumulative length at the start of each contour of the path.
            val pathDataMeasure = PathMeasure(paths, false)
            val pathLengthList = ArrayList<Float>()
            // Entry k holds the start length of contour k, and the last entry holds the total, so
            // contourIndex + 1 always indexes a valid end.
            pathLengthList.add(0f)
            var totalLength = 0f
            // PathMeasure starts on the first contour, and each pass adds that contour's length
            // until nextContour finds no more. For two contours of lengths 10 and 5, the list
            // becomes [0, 10, 15] and totalLength is 15.
            do {
                totalLength += pathDataMeasure.length
                pathLengthList.add(totalLength)
            } while (pathDataMeasure.nextContour())
            // Sample up to 100 evenly spaced points along the whole path.
            val pathMeasure = PathMeasure(paths, false)
            // Samples one point per half-unit of length scaled by pathErrorScale, capped at 100.
            // With pathErrorScale 1 and a total length of 20, precision is 0.5, giving 41 points
            // spaced 0.5 apart; a length of 200 would give 401, so it is capped at 100.
            val numPoints = Math.min(100, (totalLength / precision).toInt() + 1)
            val xValues = FloatArray(numPoints)
            val yValues = FloatArray(numPoints)
            val position = FloatArray(2)
            // The length is split into numPoints - 1 equal gaps, so the last sample lands at
            // totalLength; 41 points over length 20 give a step of 0.5.
            val step = totalLength / (numPoints - 1)
            var contourIndex = 0
            var i = 0
            var distance = 0f
            var pvhY: PropertyValuesHolder? = null
            while (i < numPoints) {
                // Subtracting the current contour's start length turns the overall distance into
                // an offset within that contour.
                pathMeasure.getPosTan(distance - pathLengthList[contourIndex], position, null)
                xValues[i] = position[0]
                yValues[i] = position[1]
                distance += step
                // Moves to the next contour once the sampled distance passes that contour's start.
                // This advances at most one contour per sample.
                if (contourIndex + 1 < pathLengthList.size && distance > pathLengthList[contourIndex + 1]) {
                    pathMeasure.nextContour()
                    contourIndex++
                }
                i++
            }
            // The spread operator passes every sampled value as a keyframe in order.
            val x = if (xName != null) PropertyValuesHolder.ofFloat(xName, *xValues) else null
            if (yName != null) {
                pvhY = PropertyValuesHolder.ofFloat(yName, *yValues)
            }
            // Passes only the holders that were created.
            if (x == null) {
                objectAnim.setValues(pvhY)
            } else if (pvhY == null) {
                objectAnim.setValues(x)
            } else {
                objectAnim.setValues(x, pvhY)
            }
        } else {
            // Without pathData, the single propertyName attribute names the animated property.
            objectAnim.setPropertyName(Builder.getNamedString(propertyAttributes, parser, "propertyName", 0))
        }
    }

    resID = if (Builder.hasAttribute(parser, "interpolator")) {
        attributes.getResourceId(0, 0)
    } else {
        0
    }
    // An interpolator is applied only when the attribute is present and resolves to a positive
    // resource id.
    if (resID > 0) {
        anim.setInterpolator(AnimationUtils.loadInterpolator(context, resID))
    }
    // Both arrays are recycled only after every attribute read is done.
    attributes.recycle()
    propertyAttributes?.recycle()
    return anim
}

fun Context.longToast(message: String? = null, resId: Int = 0) {
    // message takes precedence over resId; if neither is given, nothing is shown.
    if (message != null) {
        CareDroidToast.showText(this, message, CareDroidToast.Style.ALERT, 0)
    } else if (resId != 0) {
        CareDroidToast.showText(this, getString(resId), CareDroidToast.Style.ALERT, 0)
    }
}

/**
 * Decodes an image from a descriptor or from uri. The image is scaled down by a sample size that
 * computeSampleSize picks from the bounds and the requested size. Returns null when nothing can be
 * opened, the bounds can't be read or memory runs out. Options passed in are changed in place.
 */
fun makeBitmap(reqWidth: Int, reqHeight: Int, uri: Uri?, cr: ContentResolver?, pfd: ParcelFileDescriptor?, options: BitmapFactory.Options?): Bitmap? {
    var tempFd = pfd
    var tempOptions = options
    try {
        // Opens the uri only when no descriptor was supplied. In that case cr and uri must be
        // non-null, and an IOException yields null.
        if (tempFd == null) {
            tempFd = try {
                cr!!.openFileDescriptor(uri!!, "r")
            } catch (ex: IOException) {
                null
            }
        }
        if (tempFd == null) {
            return null
        }
        if (tempOptions == null) {
            tempOptions = BitmapFactory.Options()
        }
        val fd = tempFd.fileDescriptor
        // First pass only reads the image bounds.
        tempOptions.inJustDecodeBounds = true
        // The result of this call is ignored, because with inJustDecodeBounds set only outWidth
        // and outHeight are filled.
        BitmapManager.instance().decodeFileDescriptor(fd, tempOptions)
        // Returns null when decoding was cancelled or the bounds could not be read.
        if (tempOptions.mCancel || tempOptions.outWidth == -1 || tempOptions.outHeight == -1) {
            return null
        }
        // The sample size is derived from the bounds read in the first pass.
        tempOptions.inSampleSize = computeSampleSize(tempOptions, reqWidth, reqHeight)
        tempOptions.inJustDecodeBounds = false
        tempOptions.inDither = false
        tempOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        return BitmapManager.instance().decodeFileDescriptor(fd, tempOptions)
    } catch (e: OutOfMemoryError) {
        // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch; any
        // other throwable still propagates after finally closes the descriptor.
        Log.e("Util", "Got oom exception ", e)
        return null
    } finally {
        // Closes the descriptor on every exit, including one passed in by the caller.
        closeSilently(tempFd)
    }
}

/**
 * Uses fragmentUri both as the person and as the target of the finish action.
 */
fun makeDefaultCloseUri(fragmentUri: Uri): Uri? {
    return ModuleUri.performActionViewer("finish").forPerson(fragmentUri).on(fragmentUri).build()
}

/**
 * Delegates to the Long overload with the item's local id.
 */
fun <T : BaseCachedModel> makeDefaultViewerUri(uri: Uri, item: T): Uri = makeDefaultViewerUri(uri, item.localId)

fun BaseCacheModelDaoObserver.onContentChanged(dataClass: Class<out BaseCachedModel>) {
    // Always throws IllegalStateException.
    error("Unhandled content change, you asked to observe on: $dataClass")
}

/**
 * Each of these four checks compares the edition's operation with one State.Operation value, so at
 * most one of them is true for a reminder.
 */
fun MedicationReminder.operationCreate(): Boolean = edition.operation == State.Operation.CREATED

fun MedicationReminder.operationDelete(): Boolean = edition.operation == State.Operation.DELETED

fun MedicationReminder.operationNoChange(): Boolean = edition.operation == State.Operation.UNCHANGED

fun MedicationReminder.operationUpdate(): Boolean = edition.operation == State.Operation.UPDATED

/**
 * Starts [transform] for every element concurrently in [scope] and awaits the results in order.
 */
suspend fun <T, R> Iterable<T>.parallelMap(scope: CoroutineScope, transform: suspend (T) -> R): List<R> {
    // Every async is started before any is awaited, so the transforms run concurrently. Results
    // keep the input order, and a failing transform rethrows from its await.
    return map { scope.async { transform(it) } }.map { it.await() }
}
