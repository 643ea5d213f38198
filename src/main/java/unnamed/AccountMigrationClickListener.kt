/*
 * Handles clicks on the account migration buttons, with one listener per button, and picks its
 * action from the kind it was made with. Each kind either asks the view delegate for a sign-in
 * page or pushes a migration view event. The declining choices also log a screen interaction named
 * No with the page's screen name.
 */
package unnamed

import android.view.View
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewDelegate
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewEvent

/**
 * The buttons of the account migration pages; kind picks the action: 0 and 1 on the page of a
 * matching Walmart account (sign in with that account's email, or with another account), 2 and 3
 * on the page asking for a Walmart account (sign in, or create one), 4 and 5 on the page of a
 * matching EvviNex account (confirm its password to import the data, or start fresh).
 */
class AccountMigrationClickListener(
    private val kind: Int,
    private val target: AccountMigrationViewDelegate
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            // Passes the delegate's preFilledEmail on; kind 2 passes null instead.
            0 -> target.requestWalmartSignInPage("Welcome 2", target.preFilledEmail)
            1 -> {
                trackNo("Welcome 2")
                target.pushEvent(AccountMigrationViewEvent.RequestSignInPage(""))
            }
            2 -> target.requestWalmartSignInPage("Welcome 3", null)
            3 -> {
                trackNo("Welcome 3")
                target.pushEvent(AccountMigrationViewEvent.RequestSignUpPage)
            }
            // A null preFilledEmail becomes an empty string, because the event takes a non-null
            // email.
            4 -> target.pushEvent(AccountMigrationViewEvent.RequestEvviNexPasswordEntryPage(target.preFilledEmail ?: ""))
            5 -> {
                trackNo("Welcome 4")
                target.pushEvent(AccountMigrationViewEvent.RequestOptOutMigration)
            }
            else -> throw NullPointerException()
        }
    }

    /**
     * Records the decline; all three No choices share these properties and differ only in the
     * screen name.
     */
    private fun trackNo(screenName: String) {
        AnalyticsEvent.Builder().screenInteraction().apply {
            customProperty("Screen name", screenName)
            customProperty("Screen type", "Authentication flow")
            customProperty("Interaction name", "No")
        }.trackEvent()
    }
}
