/*
 * Preferences store named "user_registration"; a successful registration writes the customer's
 * first_name and last_name here.
 */
package com.evvinex.caredroid.auth.registration

import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences

class CustomerAccountRegistrationData : ManagedSharedPreferences("user_registration")
