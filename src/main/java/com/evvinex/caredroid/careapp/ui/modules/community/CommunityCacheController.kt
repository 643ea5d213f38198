package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.Context
import android.content.SharedPreferences
import com.evvinex.caredroid.CareDroidAuthorities
import com.evvinex.caredroid.ContextHolder

object CommunityCacheController {

    val topicIdsSharedPrefName = CareDroidAuthorities.createPrefsConst("topic_ids")
    val nextPageSharedPrefName = CareDroidAuthorities.createPrefsConst("has_next_page")

    val topicIdsCache: SharedPreferences = ContextHolder.application.getSharedPreferences(topicIdsSharedPrefName, Context.MODE_PRIVATE)!!
    val nextPageCache: SharedPreferences = ContextHolder.application.getSharedPreferences(nextPageSharedPrefName, Context.MODE_PRIVATE)!!

    /**
     * Returns a sequence of keys for the given specific categoryId.
     */
    fun getCacheKeysSequence(categoryId: Long) : Sequence<String> {
        // Prefix match on the decimal id followed by the separator, so category 1 matches only its own keys;
        // sorting is lexical, so "10" comes before "2".
        return topicIdsCache.all.keys.asSequence().sorted().filter { it.startsWith("${categoryId}_") }
    }

    /**
     * Returns a list of topic ids for the given category.
     */
    fun getTopicIds(categoryId: Long): List<Long> {
        // Each stored value is a comma-separated id list, flattened in key order. An empty value
        // splits to one empty string and toLong then throws, e.g. "" gives [""].
        return getCacheKeysSequence(categoryId)
                .map { key -> (topicIdsCache.getString(key, "") as String).split(",") }
                .flatMap { keyList -> keyList.asSequence() }
                .map { key -> key.toLong() }
                .toList()
    }

    /**
     * Forgets every cached page of topic ids of the given category.
     */
    fun clearTopicsIdsCache(categoryId: Long) {
        val keys = getCacheKeysSequence(categoryId).toList()
        topicIdsCache.edit().apply { keys.forEach { remove(it) } }.apply()
    }

    /**
     * Stores one page of topic ids of the category (under a key that starts with the category
     * id, as getCacheKeysSequence expects) and whether another page follows, under the category
     * id as text. An empty page stores no ids, since getTopicIds cannot read an empty list.
     */
    fun putTopicsForCategory(categoryId: Long, ids: List<Long>, nextPage: Boolean, page: Int) {
        if (ids.isNotEmpty()) {
            topicIdsCache.edit().putString("${categoryId}_$page", ids.joinToString(",")).apply()
        }
        nextPageCache.edit().putBoolean(categoryId.toString(), nextPage).apply()
    }
}
