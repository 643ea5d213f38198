/*
 * Empty interface with no members, used as the session type SessionManagement.setSession accepts.
 */
package com.evvinex.caredroid.session

interface CaredroidSession {

}
