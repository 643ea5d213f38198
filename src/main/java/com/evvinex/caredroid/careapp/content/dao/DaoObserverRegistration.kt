package com.evvinex.caredroid.careapp.content.dao

/**
 * Marks a component that registers [BaseCacheModelDaoObserver]s on the DAOs of the models they
 * observe and unregisters them when it goes away (registerDaoListeners and unregisterDaoListeners
 * are its extensions).
 */
interface DaoObserverRegistration
