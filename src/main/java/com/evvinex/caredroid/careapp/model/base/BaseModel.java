/*
 * Common base type for the models; the empty constructor lets any subclass call super()
 * implicitly.
 */
package com.evvinex.caredroid.careapp.model.base;

/**
 * Root of the app's models: anything the REST layer, the cache and the module URI loaders pass
 * around as a model. It carries no state of its own.
 */
public abstract class BaseModel {

    public BaseModel() {
    }
}
