/*
 * Empty interface with no members, so implementers provide nothing.
 */
package com.evvinex.caredroid.session

interface AndroidSyncAdapterHelper {
}
