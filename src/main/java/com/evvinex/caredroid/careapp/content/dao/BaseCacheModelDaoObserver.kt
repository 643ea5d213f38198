package com.evvinex.caredroid.careapp.content.dao

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel

interface BaseCacheModelDaoObserver {

    /**
     * Return the list of [BaseCachedModel] classes we want this listener to observe for changes.
     */
    fun observableModels(): List<Class<out BaseCachedModel>>

    /**
     * Called with one of the classes from observableModels when content of that model class
     * changes.
     */
    fun onContentChanged(modelClass: Class<out BaseCachedModel>)
}
