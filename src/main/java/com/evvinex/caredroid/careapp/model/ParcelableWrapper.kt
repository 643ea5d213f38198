/*
 * Lets any Parcelable travel as a ParcelableWrapper by storing it in a Bundle along with its
 * runtime class. create puts the model under a fixed key. writeToParcel writes the bundle and then
 * the class, and the Creator reads them back in that same order. get points the bundle's class
 * loader at the stored class before reading, so the model's class can be resolved when it is
 * unparcelled.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.Authorities

data class ParcelableWrapper<out T : Parcelable>(val bundle: Bundle, val clazz: Class<*>) : Parcelable {

    fun get(): T {
        bundle.classLoader = clazz.classLoader
        // T is erased at runtime, so the cast is unchecked; the !! throws if the bundle has no
        // entry under the key.
        @Suppress("UNCHECKED_CAST")
        return bundle.getParcelable<Parcelable>(KEY_MODEL)!! as T
    }

    /* Parcelable */

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(bundle)
        // Must stay after writeBundle, because createFromParcel reads the bundle first and then
        // the class.
        dest.writeSerializable(clazz)
    }
    override fun describeContents(): Int = 0

    companion object {
        private val TAG: String = ParcelableWrapper::class.java.simpleName
        private val KEY_MODEL: String = Authorities.createKeyConst(TAG, "model")

        @JvmStatic
        fun <T : Parcelable> create(model: T): ParcelableWrapper<T> {
            val bundle = Bundle()
            bundle.putParcelable(KEY_MODEL, model)
            return ParcelableWrapper(bundle, model.javaClass)
        }

        @JvmField val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<ParcelableWrapper<*>> {
        override fun createFromParcel(source: Parcel): ParcelableWrapper<*> = ParcelableWrapper<Parcelable>(source.readBundle(), source.readSerializable() as Class<*>)
        override fun newArray(size: Int): Array<ParcelableWrapper<*>?> = arrayOfNulls(size)
    }
}
