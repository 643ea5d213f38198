/*
 * Wraps an insertion-ordered LinkedHashMap from string keys to integers so it can be parcelled,
 * using the Parcelize-generated code for both constructor properties. It offers lookup, insertion,
 * reverse lookup by value and the last value in insertion order.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class ParceableStringIntegerMap @JvmOverloads constructor(val initialCapacity: Int = 10,
                                val hashMap: LinkedHashMap<String, Int> = LinkedHashMap(initialCapacity)) : Parcelable {

    fun containsKey(key: String): Boolean {
        return hashMap.containsKey(key)
    }

    fun containsValue(value: Int): Boolean {
        return hashMap.containsValue(value)
    }

    fun empty(): Boolean {
        return hashMap.isEmpty()
    }

    fun get(key: String): Int? {
        return hashMap[key]
    }

    fun getOrPut(key: String, valueIfNotFound: () -> Int): Int {
        var getOrPut = hashMap[key]
        // Stored values are non-null Ints, so a null lookup means the key is absent; only then
        // does the supplier run, and its result is stored and returned.
        if (getOrPut == null) {
            val answer = valueIfNotFound()
            hashMap.put(key, answer)
            getOrPut = answer
        }
        return getOrPut
    }

    fun keyFromValue(value: Int): String? {
        // Scans entries in insertion order, so when several keys share a value the
        // earliest-inserted key is returned.
        return hashMap.entries.firstOrNull { it.value == value }?.key
    }

    fun lastValue(): Int? {
        // Putting an existing key again keeps that key's original position, so this is not always
        // the value from the latest put.
        return hashMap.values.lastOrNull()
    }

    fun put(key: String, value: Int): Int? {
        return hashMap.put(key, value)
    }

    fun size(): Int {
        return hashMap.size
    }
}
