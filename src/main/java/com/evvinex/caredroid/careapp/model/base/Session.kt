/*
 * Defines the signed-in user's session and the string keys used for its parts. It gives the
 * session two encodings: JSON through the cache Gson from GsonFactory (serialize and deserialize),
 * and an Android Parcel (writeToParcel and CREATOR). The parcel holds email, personId, customerId
 * and trackingCode, then the credentials, and CREATOR reads them back in that same order.
 */
package com.evvinex.caredroid.careapp.model.base

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.session.CaredroidSession
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

const val EVVINEX_AUTH_TOKEN = "evvinex_auth_token"
const val EMAIL = "email"
const val MINIMUM_PASSWORD_LENGTH = 6
const val PERSON_ID = "person_id"
const val TRACKING_CODE = "tracking_code"
const val WALMART_AUTH_TOKEN = "walmart_auth_token"
const val WALMART_CREDENTIALS = "walmart_credentials"
const val WALMART_CUSTOMER_ID = "customer_id"

/**
 * The SerializedName keys match the EMAIL, PERSON_ID, WALMART_CUSTOMER_ID, TRACKING_CODE and
 * WALMART_CREDENTIALS constants.
 */
data class Session(@SerializedName("email") val email: String, @SerializedName("person_id") val personId: String,
                   @SerializedName("customer_id") val customerId: String,
                   @SerializedName("tracking_code") val trackingCode: String?,
                   @SerializedName("walmart_credentials") val walmartAuthCredentials: WalmartAuthCredentials) : BaseModel(), Parcelable, CaredroidSession {

    fun serialize(): String {
        return GsonFactory.getCacheFactory().toJson(this, Session::class.java)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(email)
        out.writeString(personId)
        out.writeString(customerId)
        out.writeString(trackingCode)
        // The credentials are written inline with no class header, so the reader must call
        // WalmartAuthCredentials.CREATOR directly at this position.
        walmartAuthCredentials.writeToParcel(out, 0)
    }

    companion object {
        @JvmStatic
        fun create(session: Session): Session {
            // copy() is shallow, so the new Session shares the same walmartAuthCredentials object.
            return session.copy()
        }

        @JvmStatic
        fun deserialize(content: String): Session {
            return GsonFactory.getCacheFactory().fromJson(content, Session::class.java)
        }

        @JvmField final val CREATOR: Parcelable.Creator<Session> = object : Parcelable.Creator<Session> {
            override fun createFromParcel(parcel: Parcel): Session {
                // The three non-null strings use !!, so a null in any of them throws
                // NullPointerException. Only trackingCode may come back null.
                return Session(
                        email = parcel.readString()!!,
                        personId = parcel.readString()!!,
                        customerId = parcel.readString()!!,
                        trackingCode = parcel.readString(),
                        walmartAuthCredentials = WalmartAuthCredentials.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<Session?> {
                return arrayOfNulls(size)
            }
        }
    }

}
