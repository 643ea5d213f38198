/*
 * Lists the navigation requests the migration screen can send: sign in, or enter an EvviNex
 * password, with an email; sign up; or opt out.
 */
package com.evvinex.caredroid.auth.accountmigration

import com.talmetec.amalia.core.ViewEvent

sealed class AccountMigrationViewEvent : ViewEvent {
    class RequestSignInPage(val email: String) : AccountMigrationViewEvent()

    object RequestSignUpPage : AccountMigrationViewEvent()

    class RequestEvviNexPasswordEntryPage(val email: String) : AccountMigrationViewEvent()

    object RequestOptOutMigration : AccountMigrationViewEvent()

}
