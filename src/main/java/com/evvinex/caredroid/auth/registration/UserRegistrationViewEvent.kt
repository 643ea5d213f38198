/*
 * The only event the registration screen emits is its continue tap.
 */
package com.evvinex.caredroid.auth.registration

import com.talmetec.amalia.core.ViewEvent

sealed class UserRegistrationViewEvent : ViewEvent {
    object ContinueClicked : UserRegistrationViewEvent()
}
