/*
 * A one-method callback interface: the DAO calls onContentChanged with the id the observer was
 * registered under.
 */
package com.evvinex.caredroid.careapp.content;

/**
 * Told when the rows of a syncable DAO it was registered on change. It is registered under an id
 * of the caller's choosing (BaseDao.registerContentObserver), and called back with that id.
 */
public interface ContentObserver {

    void onContentChanged(long observerId);
}
