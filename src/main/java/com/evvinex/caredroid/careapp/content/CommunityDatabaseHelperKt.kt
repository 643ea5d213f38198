@file:JvmName("CommunityDatabaseHelperKt")

package com.evvinex.caredroid.careapp.content

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic

/**
 * Every model class the Community database helper is built with: the community tab's cache, kept
 * apart from the EvviNex database.
 */
@JvmField
val MODELS: Array<Class<out BaseCachedModel>> = arrayOf(Category::class.java,
        Topic::class.java,
        Post::class.java,
        CommunityUser::class.java,
        CommunityNotification::class.java)
