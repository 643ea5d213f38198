package com.evvinex.caredroid.careapp.service.api.community.model

import com.evvinex.caredroid.careapp.model.community.CategoryList
import com.google.gson.annotations.SerializedName

/**
 * The forum's answer to categories.json: the categories wrapped in a category list.
 */
data class CategoriesResponse(
        @SerializedName("category_list")
        var categoryList: CategoryList? = null
)
