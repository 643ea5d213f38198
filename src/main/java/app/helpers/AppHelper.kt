/*
 * Gathers small stateless helpers: integer and float scaling, SharedPreferences reads with
 * defaults, ORMLite query building through the Content DAOs, HTTP request building and execution,
 * analytics properties, module actions and sync events. Most members join text with a
 * StringBuilder or Kotlin string plus, and either way a null part appears as the text "null". The
 * object holds no state, so calls may come in any order, though methods taking a builder change
 * the builder they are given.
 */
package app.helpers

import android.content.SharedPreferences
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingResources
import com.evvinex.caredroid.utils.DriverLicenseParser
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where
import kotlin.jvm.internal.Intrinsics
import org.xmlpull.v1.XmlPullParser
import java.util.HashMap
import java.util.LinkedHashMap

object AppHelper {

  /**
   * Arithmetic helpers.
   */

  // A null string counts as "null".
  fun String?.lengthWithOffset(offset: Int): Int = toString().length + offset

  /**
   * Multiplies before dividing and truncates as Int division does: 7.scaleInt(3, 2, 1) is 21 / 2 +
   * 1 = 11. A large receiver times from can overflow Int before the division.
   */
  fun Int.scaleInt(from: Int, to: Int, offset: Int): Int = (this * from) / to + offset

  /**
   * Subtracts from before multiplying by to, so from acts as an origin: 5f.scaleFloat(1f, 2f,
   * 0.5f) is (5 - 1) * 2 + 0.5 = 8.5.
   */
  fun Float.scaleFloat(from: Float, to: Float, offset: Float): Float = (this - from) * to + offset

  /**
   * Preferences helpers. Simple wrappers over [SharedPreferences] reads with a
   * caller-supplied default.
   */

  fun getBooleanPref(default: Boolean, preferences: SharedPreferences, key: String): Boolean =
    preferences.getBoolean(key, default)

  /**
   * Like the other readers here, it returns the default when the key is absent; SharedPreferences
   * throws ClassCastException if the key holds another type.
   */
  fun getIntPref(default: Int, preferences: SharedPreferences, key: String): Int = preferences.getInt(key, default)

  fun getFloatPref(default: Float, preferences: SharedPreferences, key: String): Float =
    preferences.getFloat(key, default)

  fun getLongPref(default: Long, preferences: SharedPreferences, key: String): Long = preferences.getLong(key, default)

  /**
   * ORM query helpers.
   */

  @JvmStatic
  fun <T, ID> andEqualsBoolean(value: Boolean, builder: Where<T, ID>, column: String): Where<T, ID> =
    builder.eq(column, value).and()

  /**
   * eq adds column = value and and() leaves an open AND, so the caller must add another clause
   * before the query is built; andEqualsBoolean works the same way.
   */
  @JvmStatic
  fun <T, ID> andEqualsLong(value: Long, builder: Where<T, ID>, column: String): Where<T, ID> =
    builder.eq(column, value).and()

  fun <T : BaseCachedModel> queryBuilderNamed(clazz: Class<T>, expression: String): QueryBuilder<T, *> {
    // The DAO for clazz is looked up through Content.get() on every call.
    val builder = Content.get().getBaseDao<T, BaseDao<T>>(clazz).queryBuilder()
    // Throws if the DAO returns no builder, with expression used only in the error message;
    // otherwise the builder is returned as is.
    Intrinsics.checkNotNullExpressionValue(builder, expression)
    return builder
  }

  /**
   * Same lookup as queryBuilderNamed but without the null check, typed with Long ids.
   */
  @JvmStatic
  fun <T : BaseCachedModel> queryBuilderFor(clazz: Class<T>): QueryBuilder<T, Long> =
    Content.get().getBaseDao<T, BaseDao<T>>(clazz).queryBuilder()

  /**
   * HTTP request helpers.
   * Small helpers that wrap the HTTP executor and request builder usage.
   */
  @JvmStatic
  fun buildPersonRequest(builder: HttpRequest.Builder, prefix: String, person: Person, suffix: String) =
    builder.apply {
      // Prefix, the person's id and suffix are appended in this order before build, so the id
      // always sits between the two given parts.
      append(prefix)
      append(person.id)
      append(suffix)
    }.build()

  /**
   * Delegates unchanged to buildPersonRequest.
   */
  @JvmStatic
  fun appendPeople(builder: HttpRequest.Builder, prefix: String, person: Person, suffix: String) =
    buildPersonRequest(builder, prefix, person, suffix)

  // Runs the request and hands back a fresh, empty LinkedItems.
  @JvmStatic
  fun executeRequest(request: HttpRequest): LinkedItems {
    HttpExecutor.getInstance().execute(request)
    return LinkedItems()
  }

  /**
   * Analytics helpers.
   * Builds a screen interaction property with two custom properties, after checking
   * that the two given values are not null.
   */
  fun screenInteractionProperty(value: String?, valueName: String, otherValue: String?, otherValueName: String,
                                firstKey: String, firstValue: String, secondKey: String,
                                secondValue: String): AnalyticsProperty {
    // Both checks run before any builder is made, so a null value or otherValue throws and nothing
    // is created; the name arguments only label that error.
    Intrinsics.checkNotNullParameter(value, valueName)
    Intrinsics.checkNotNullParameter(otherValue, otherValueName)
    val property = AnalyticsEvent.Builder().screenInteraction()
    property.customProperty(firstKey, firstValue)
    property.customProperty(secondKey, secondValue)
    return property
  }

  /**
   * String and StringBuilder helpers. Where a capacity is taken, it only sizes
   * the new builder and is not part of the text.
   */

  fun concatIntStringInt(capacity: Int, middle: String?, b: Int): String =
    StringBuilder(capacity).append(middle).append(b).toString()

  /**
   * Example: concatStringIntString(16, "Room ", 3, "B") gives "Room 3B", and a null first gives
   * "null3B".
   */
  fun concatStringIntString(capacity: Int, first: String?, number: Int, rest: String?): String =
    StringBuilder(capacity).append(first).append(number).append(rest).toString()

  fun concatStringIntStringInt(capacity: Int, prefix: String?, first: Int, middle: String?, second: Int): String =
    StringBuilder(capacity).append(prefix).append(first).append(middle).append(second).toString()

  fun concatFourStrings(capacity: Int, a: String?, b: String?, c: String?, d: String?): String =
    StringBuilder(capacity).append(a).append(b).append(c).append(d).toString()

  fun concatStringString(capacity: Int, left: String?, right: String?): String =
    StringBuilder(capacity).append(left).append(right).toString()

  fun concatThreeStrings(capacity: Int, a: String?, b: String?, c: String?): String =
    StringBuilder(capacity).append(a).append(b).append(c).toString()

  @JvmStatic
  fun newStringBuilder(first: String?): StringBuilder = StringBuilder().append(first)

  /**
   * Delegates to newStringBuilder; the builder is returned unconverted so the caller can keep
   * appending.
   */
  @JvmStatic
  fun newBuilder(first: String?): StringBuilder = newStringBuilder(first)

  fun newBuilderFourStrings(capacity: Int, first: String?, second: String?, third: String?,
                            fourth: String?): StringBuilder =
    StringBuilder(capacity).append(first).append(second).append(third).append(fourth)

  /**
   * Writes value under key first, replacing any earlier entry, then returns the name from
   * TrackingResources; the map is already changed if that call throws.
   */
  @JvmStatic
  fun putAndResolveName(
    value: Int,
    map: MutableMap<String, Int>,
    key: String,
    firstPart: String,
    secondPart: String
  ): String {
    map[key] = value
    return TrackingResources.name(firstPart, secondPart)
  }

  fun newBuilderStringIntString(first: String?, second: Int, third: String?): StringBuilder {
    return StringBuilder().append(first).append(second).append(third)
  }

  /**
   * The result is the whole builder, including any text already in sb, and a missing adapter or
   * layout manager appears as "null".
   */
  fun RecyclerView.appendExceptionLabel(sb: StringBuilder): String {
    // RecyclerView.exceptionLabel() is package-private: the same label from its public getters.
    sb.append(" ").append(this.toString()).append(", adapter:").append(adapter).append(", layout:").append(layoutManager).append(", context:").append(context)
    return sb.toString()
  }

  /**
   * Mutates sb and returns its full contents, so text the caller placed earlier stays in front of
   * the local id.
   */
  @JvmStatic
  fun appendLocalId(contact: Person, sb: StringBuilder): String {
    sb.append(contact.localId)
    return sb.toString()
  }

  /**
   * appendModel and appendAndBuild both delegate to appendLocalId and give the same result.
   */
  @JvmStatic
  fun appendModel(contact: Person, sb: StringBuilder): String = appendLocalId(contact, sb)

  @JvmStatic
  fun appendAndBuild(contact: Person, sb: StringBuilder): String = appendLocalId(contact, sb)

  /**
   * Writes the simple name twice: String::class.java.appendSimpleNames(sb, "-", "!") on an empty
   * builder returns "String-String!".
   */
  fun Class<*>.appendSimpleNames(sb: StringBuilder, middle: String?, suffix: String?): String {
    sb.append(this.simpleName).append(middle).append(this.simpleName).append(suffix)
    return sb.toString()
  }

  /**
   * Kotlin string plus turns each null part into "null", so concatMixedNumbers("a", 1, null, 2,
   * "b") gives "a1null2b"; the other plus-based concat methods follow the same rule.
   */
  fun concatWithInt(left: String?, number: Int, right: String?): String = left + number + right

  fun concatMixedNumbers(a: String?, b: Int, c: String?, d: Int, e: String?): String = a + b + c + d + e

  @JvmStatic
  fun concatLong(left: String?, number: Long): String = left + number

  @JvmStatic
  fun concatUri(left: String?, uri: Uri?): String = left + uri

  fun concatFragment(a: String?, fragment: Fragment?, b: String?): String = a + fragment + b

  @JvmStatic
  fun concatObject(left: String?, value: Any?): String = left + value

  @JvmStatic
  fun concatStrings(left: String?, right: String?): String = left + right

  @JvmStatic
  fun concatThreeStringsPlain(a: String?, b: String?, c: String?): String = a + b + c

  /**
   * Like the other String-returning appenders, it changes the receiver and returns all of its
   * text, not only the appended part.
   */
  fun StringBuilder.appendIntString(number: Int, text: String?): String {
    this.append(number).append(text)
    return this.toString()
  }

  fun appendTwoStrings(sb: StringBuilder, first: String?, second: String?): String {
    sb.append(first).append(second)
    return sb.toString()
  }

  /**
   * Example: an empty builder with true and ',' returns "true,".
   */
  fun StringBuilder.appendBoolChar(value: Boolean, ch: Char): String {
    this.append(value).append(ch)
    return this.toString()
  }

  fun StringBuilder.appendBoolString(value: Boolean, text: String?): String {
    this.append(value).append(text)
    return this.toString()
  }

  /**
   * positionDescription reflects the parser's current position, so the text depends on how far
   * parsing has advanced.
   */
  fun XmlPullParser.appendPositionDescription(sb: StringBuilder, text: String?): String {
    sb.append(this.positionDescription).append(text)
    return sb.toString()
  }

  @JvmStatic
  fun sendEditCloseCancelled(callback: ModuleCallback) {
    // Builds one edit-close-cancelled action addressed to everyone and hands it straight to the
    // callback.
    callback.onModuleActionAsked(
      ModuleUri.performActionEditCloseCancelled()
        .forEveryone()
        .build()
    )
  }

  fun putStringElement(map: HashMap<String, Any>, key: String) {
    // Each call puts a new StringElement, replacing whatever was stored under key.
    map.put(key, DriverLicenseParser.StringElement())
  }

  @JvmStatic
  fun postEntityGone(reason: String, bus: EventProvider.AndroidBus) {
    // reason is passed to a CareAppException, which is wrapped in an entity-gone SyncEvent and
    // posted on the given bus.
    bus.post(SyncEvent.entityGone(CareAppException(reason)))
  }

  /**
   * Posts the same entity-gone event as postEntityGone.
   */
  @JvmStatic
  fun postMessage(reason: String, bus: EventProvider.AndroidBus) = postEntityGone(reason, bus)

  /**
   * Returns nothing, unlike the String-returning appenders, so the caller reads the builder
   * afterwards.
   */
  fun StringBuilder.appendSeparated(a: String?, separator: Char, b: String?) {
    append(a).append(separator).append(b)
  }

  @JvmStatic
  fun StringBuilder.appendFourStrings(a: String?, b: String?, c: String?, d: String?) {
    append(a).append(b).append(c).append(d)
  }

  @JvmStatic
  fun moduleSettingsFor(moduleId: String): ModuleLocalSettings? {
    // The module is looked up through ModulesProvider.getInstance() on each call, and the settings
    // it returns may be null.
    return ModulesProvider.getInstance().get(moduleId).getModuleSettings()
  }

  /**
   * Example: null.suffixInt(3) returns "null3".
   */
  fun String?.suffixInt(number: Int): String {
    return this + number
  }

  /**
   * Starts from a default-capacity builder; newBuilderThreeStrings does the same with a third
   * part.
   */
  @JvmStatic
  fun newBuilderTwoStrings(first: String?, second: String?): StringBuilder {
    return StringBuilder().append(first).append(second)
  }

  @JvmStatic
  fun newBuilderThreeStrings(first: String?, second: String?, third: String?): StringBuilder {
    return StringBuilder().append(first).append(second).append(third)
  }
}
