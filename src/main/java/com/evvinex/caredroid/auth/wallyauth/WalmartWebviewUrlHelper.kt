package com.evvinex.caredroid.auth.wallyauth

import com.evvinex.caredroid.careapp.controller.SettingsController

/**
 * This helper stores all the url that are used in the Walmart webview authentication
 * @param loginUrl the url used to log in the user
 * @param signUpUrl the url used to create an account
 * @param homeUrl the url to the Walmart's homepage
 * @param authSuccessUrls the urls to which the authentication page is redirected the authentication was successful
 */

class WalmartWebviewUrlHelper private constructor(
        val loginUrl: String,
        val loginSuccessUrl: String,
        val signUpUrl : String,
        val signUpSuccessUrl : String,
        homeUrl : String,
        val authSuccessUrls : List<String>
) {

    /**
     * Both environments share one layout: login and signup pages, plus success URLs told apart by
     * the action query value.
     */
    companion object {
        /**
         * Any non-production build uses the host of the server domain setting (SettingsController,
         * the stub server in runs and tests); success detection is only as reliable as
         * these strings matching the real redirects.
         */
        @JvmStatic
        fun obtain(production: Boolean) = if (!production) {
            val host = SettingsController.getInstance().czDomain
            WalmartWebviewUrlHelper(
                loginUrl = "$host/account/login",
                loginSuccessUrl = "$host/account/?action=SignIn",
                signUpUrl = "$host/account/signup",
                signUpSuccessUrl = "$host/account/?action=Create",
                homeUrl = "$host/",
                authSuccessUrls = listOf(
                        "$host/account/?action=SignIn",
                        "$host/account/?action=Create" ))
        }
        else {
            // The success list equals loginSuccessUrl plus signUpSuccessUrl; keep them in sync,
            // because the title uses the single fields while interception uses the list.
            WalmartWebviewUrlHelper(
                loginUrl = "https://www.walmart.com/account/login",
                loginSuccessUrl = "https://www.walmart.com/account/?action=SignIn",
                signUpUrl = "https://www.walmart.com/account/signup",
                signUpSuccessUrl = "https://www.walmart.com/account/?action=Create",
                homeUrl = "https://www.walmart.com/",
                authSuccessUrls = listOf(
                    "https://www.walmart.com/account/?action=SignIn",
                    "https://www.walmart.com/account/?action=Create" ))
        }
    }
}
