/*
 * Shows the account-migration screen and wires its two buttons. renderViewState ignores states
 * that are not AccountMigrationViewState. For each of the three migration pages it fills the
 * title, subtitle, context header and body, labels both pill buttons, and attaches click listeners
 * that carry a distinct integer code and this delegate. preFilledEmail is reset on every migration
 * state and set only by the two pages that carry an email, so it always matches the page rendered
 * last. requestWalmartSignInPage records a screen-interaction analytics event and then pushes a
 * sign-in request.
 */
package com.evvinex.caredroid.auth.accountmigration

import android.graphics.Color
import android.view.LayoutInflater
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.transition.applyText

import app.helpers.AppHelper

import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewState.ShowAskForWalmartAccountPage
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewState.ShowAskToMigrateWithMatchingEvviNexAccountPage
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewState.ShowMigrateWithMatchingWalmartAccountPage
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

import unnamed.AccountMigrationClickListener

/**
 * Inflates module_auth_content_migrate without a parent and passes it to BaseViewDelegate, so the
 * findViewById lookups below run against that layout during construction.
 */
class AccountMigrationViewDelegate(lifecycleOwner: LifecycleOwner, layoutInflater: LayoutInflater) : BaseViewDelegate(lifecycleOwner, layoutInflater.inflate(R.layout.module_auth_content_migrate, null)) {
    val contextBodyText: ComponentSpannableTextView = findViewById<ComponentSpannableTextView>(R.id.module_auth_migrate_context_body)
    val contextHeaderText: TextView = findViewById<TextView>(R.id.module_auth_migrate_context_header)
    val contextPrimaryActionBtn: PillButton = findViewById<PillButton>(R.id.module_auth_migrate_context_btn_primary_action)
    val contextSecondaryBtn: PillButton = findViewById<PillButton>(R.id.module_auth_migrate_context_btn_secondary_action)
    var preFilledEmail: String? = null
    val subtitle: TextView = findViewById<TextView>(R.id.module_auth_migrate_subtitle)
    val title: TextView = findViewById<TextView>(R.id.module_auth_migrate_title)

    override fun renderViewState(state: ViewState) {
        if (state is AccountMigrationViewState) {
            val migrationState: ViewState = state
            // Cleared first so that a page without an email does not keep the email from a page
            // rendered earlier.
            this.preFilledEmail = null
            if (migrationState is ShowMigrateWithMatchingWalmartAccountPage) {
                this.preFilledEmail = migrationState.evviNexEmail
                this.subtitle.setText(R.string.module_auth_migrate_subtitle_welcome)
                this.title.setText(R.string.module_auth_migrate_context_matching_walmart_account_title)
                this.subtitle.setText(R.string.module_auth_migrate_context_matching_walmart_account_subtitle)
                this.contextHeaderText.applyText(null)
                this.contextBodyText.setText(context.getString(R.string.module_auth_migrate_context_matching_walmart_account_body, migrationState.evviNexEmail))
                // Bolds the email in black inside the body text, so it has to run after that text
                // is set.
                this.contextBodyText.boldify(Color.BLACK, listOf(migrationState.evviNexEmail))
                this.contextPrimaryActionBtn.setText(R.string.module_auth_migrate_btn_use_this_account)
                this.contextSecondaryBtn.setText(R.string.module_auth_migrate_btn_no_use_different_account)
                // Codes 0 and 1 belong to this page. setOnClickListener replaces any earlier
                // listener, so re-rendering never stacks handlers from a previous page.
                this.contextPrimaryActionBtn.setOnClickListener(AccountMigrationClickListener(0, this))
                this.contextSecondaryBtn.setOnClickListener(AccountMigrationClickListener(1, this))
            } else if (migrationState is ShowAskForWalmartAccountPage) {
                this.title.setText(R.string.module_auth_migrate_title_do_you_have_walmart)
                this.subtitle.setText(R.string.module_auth_migrate_subtitle_unknown_walmart_account)
                this.contextHeaderText.applyText(null)
                this.contextBodyText.applyText(null)
                this.contextPrimaryActionBtn.setText(R.string.module_auth_migrate_btn_yes_sign_in)
                this.contextSecondaryBtn.setText(R.string.module_auth_migrate_btn_no_create_account)
                // This page uses codes 2 and 3, and leaves preFilledEmail null because it carries
                // no email.
                this.contextPrimaryActionBtn.setOnClickListener(AccountMigrationClickListener(2, this))
                this.contextSecondaryBtn.setOnClickListener(AccountMigrationClickListener(3, this))
            } else if (migrationState is ShowAskToMigrateWithMatchingEvviNexAccountPage) {
                this.preFilledEmail = migrationState.clashingEvviNexEmail
                this.title.setText(R.string.module_auth_migrate_title_welcome)
                this.subtitle.setText(R.string.module_auth_migrate_subtitle_welcome_matching_evvinex_account)
                // Only this page fills the context header; the other two pages pass null to it.
                this.contextHeaderText.applyText(context.getString(R.string.module_auth_migrate_content_header_matching_evvinex_account))
                this.contextBodyText.applyText(context.getString(R.string.module_auth_migrate_content_subheader_matching_evvinex_account, migrationState.clashingEvviNexEmail, migrationState.evviNexRegistrationDate))
                // Runs after the body text is set, and bolds both the clashing email and the
                // registration date.
                this.contextBodyText.boldify(Color.BLACK, listOf(migrationState.clashingEvviNexEmail, migrationState.evviNexRegistrationDate))
                this.contextPrimaryActionBtn.setText(R.string.module_auth_migrate_btn_yes_import_my_data)
                this.contextSecondaryBtn.setText(R.string.module_auth_migrate_btn_no_start_fresh)
                // Codes 4 and 5 belong to this page, so each of the six buttons across the three
                // pages has its own code.
                this.contextPrimaryActionBtn.setOnClickListener(AccountMigrationClickListener(4, this))
                this.contextSecondaryBtn.setOnClickListener(AccountMigrationClickListener(5, this))
            }
        }
    }

    fun requestWalmartSignInPage(screenName: String, email: String?) {
        // The property returned by the helper gets Interaction name set to Yes, and it is tracked
        // before the navigation event is pushed.
        val property: AnalyticsProperty = AppHelper.screenInteractionProperty(screenName, "screenName", "Yes", "interactionName", "Screen name", screenName, "Screen type", "Authentication flow")
        property.customProperty("Interaction name", "Yes")
        property.trackEvent()
        // RequestSignInPage needs a non-null String, so a null email is sent as an empty string.
        pushEvent(AccountMigrationViewEvent.RequestSignInPage(if (email != null) email else ""))
    }
}
