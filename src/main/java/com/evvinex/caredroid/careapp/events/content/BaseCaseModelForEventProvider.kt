/*
 * Gives event code a single local identifier, read from any implementing model.
 */
package com.evvinex.caredroid.careapp.events.content

interface BaseCaseModelForEventProvider {

    val localId: Long
}
