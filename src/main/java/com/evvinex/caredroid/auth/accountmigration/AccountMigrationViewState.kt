/*
 * Lists the three pages the migration screen can render; two carry an email, and one of those also
 * carries a registration date, for the body text.
 */
package com.evvinex.caredroid.auth.accountmigration

import com.talmetec.amalia.core.ViewState

sealed class AccountMigrationViewState : ViewState {
    class ShowMigrateWithMatchingWalmartAccountPage(val evviNexEmail: String) : AccountMigrationViewState()

    class ShowAskForWalmartAccountPage : AccountMigrationViewState()

    class ShowAskToMigrateWithMatchingEvviNexAccountPage(val clashingEvviNexEmail: String, val evviNexRegistrationDate: String) : AccountMigrationViewState()
}
