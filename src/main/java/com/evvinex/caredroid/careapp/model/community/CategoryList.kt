package com.evvinex.caredroid.careapp.model.community

import com.google.gson.annotations.SerializedName

/**
 * Category list model
 *
 * @property categories the list of [Category]
 */
data class CategoryList(

        @SerializedName("categories")
        val categories: List<Category>

)
