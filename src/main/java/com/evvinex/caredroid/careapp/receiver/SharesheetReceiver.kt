/*
 * Handles the broadcast that carries the share target the user picked. It turns the chosen
 * component into a readable app name, logs a "Shared item" analytics event and posts a
 * CompletedShare event on the event bus. Extras carries the shared item, a request token and
 * custom properties. toIntent stores them under fixed keys and fromIntent reads the same keys
 * back, so the intent this receiver gets must carry extras written by toIntent.
 */
package com.evvinex.caredroid.careapp.receiver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import java.io.Serializable
import java.util.HashMap

/**
 * Maps substrings of a component class name to a display name. The map keeps insertion order and
 * the first match wins, so "com.facebook.messenger" must stay before "com.facebook". A class name
 * containing "com.facebook.messenger" then gives "Facebook Messenger", not "Facebook".
 */
val simpleNamesMap = linkedMapOf(
        // Email
        "com.google.android.gm.ComposeActivityGmailExternal" to "Email",

        // Message
        "com.google.android.apps.messaging" to "Message",
        "com.facebook.messenger" to "Facebook Messenger",

        // Facebook
        "com.facebook" to "Facebook",

        // Twitter
        "com.twitter" to "Twitter",

        // WhatsApp
        "com.whatsapp" to "WhatsApp",

        // Clipboard
        "com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity" to "Clipboard"
)

class SharesheetReceiver : BroadcastReceiver() {
    sealed class Event {
        class CancelledShare(val requestToken: String) : Event()
        class CompletedShare(val requestToken: String, sharedWith: String) : Event()
    }

    override fun onReceive(context: Context, intent: Intent) {
        val chosenComponent =  (intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT) as ComponentName)
        val extras = Extras.fromIntent(intent)

        // Replace the chosen component's class name by a readable app name when one is known
        var sharedWith: String = chosenComponent.className
        // A class name with "com.twitter" in it becomes "Twitter". With no match, the raw class
        // name is reported.
        val key = simpleNamesMap.keys.firstOrNull { sharedWith.contains(it) }

        if (key != null) {
            sharedWith = simpleNamesMap[key] ?: sharedWith
        }

        val builder: AnalyticsEvent.Builder = Analytics.builder()
        builder.mEvent.mTitle = "Shared item"

        val property = AnalyticsProperty(builder)
        property.customProperty("Completed", true)
        property.customProperty("Item", extras.shareItem)
        property.customProperty("Shared with", sharedWith)
        // Custom properties from Extras are added after the fixed Completed, Item and Shared with
        // properties.
        property.customProperties(extras.customProperties)
        property.trackEvent()

        // The request token goes with the event so that listeners on the bus can tie the result to
        // the share request.
        EventProvider.BUS.post(Event.CompletedShare(extras.requestToken, sharedWith))
    }

    data class Extras(
            val shareItem: String,
            val requestToken: String,
            val customProperties: HashMap<String, Serializable>
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(shareItem)
            dest.writeString(requestToken)

            // The count is written before the pairs so that CREATOR knows how many key/value pairs
            // to read. The order shareItem, requestToken, count, pairs must match
            // createFromParcel.
            dest.writeInt(customProperties.size)

            customProperties.forEach {
                dest.writeString(it.key)
                dest.writeSerializable(it.value)
            }
        }

        fun toIntent(intent: Intent) {
            intent.putExtra("share_item", this.shareItem)
            intent.putExtra("request_token", this.requestToken)

            for ((key, value) in customProperties) {
                // Each property becomes its own extra, for example key "source" becomes
                // "custom_property_source". fromIntent removes this prefix again.
                intent.putExtra("custom_property_$key", value)
            }
        }

        companion object {
            fun fromIntent(intent: Intent): Extras {
                val shareItem = intent.getStringExtra("share_item")
                val requestToken = intent.getStringExtra("request_token")

                val customProperties = hashMapOf<String, Serializable>()

                // Only prefixed keys are collected, so share_item and request_token never enter
                // the map. A null extras bundle leaves the map empty.
                val customPropertiesKeys = intent.extras?.keySet()?.filter { it.startsWith("custom_property_") }

                customPropertiesKeys?.forEach {
                    val cleanKey = it.removePrefix("custom_property_")
                    customProperties[cleanKey] = intent.getSerializableExtra(it)
                }

                return Extras(shareItem, requestToken, customProperties)
            }

            @JvmField val CREATOR: Parcelable.Creator<Extras> = object : Parcelable.Creator<Extras> {
                override fun createFromParcel(source: Parcel): Extras {
                    val shareItem = source.readString()
                    val requestToken = source.readString()

                    val customPropertiesSize = source.readInt()
                    // The map is sized from the count that writeToParcel wrote. Each pair is read
                    // as a string key followed by a serializable value.
                    val customProperties = HashMap<String, Serializable>(customPropertiesSize)

                    for (i in 0 until customPropertiesSize) {
                        customProperties[source.readString()] = source.readSerializable()
                    }

                    return Extras(shareItem, requestToken, customProperties)
                }

                override fun newArray(size: Int): Array<Extras?> = arrayOfNulls(size)
            }
        }
    }
}
