/*
 * Hands the presenter's own stored forgot-password token back to its
 * handleForgotPasswordTokenProvided handler.
 */
package com.evvinex.caredroid.auth.main

public class DetermineFirstViewState(
    private val mainAuthPresenter: MainAuthPresenter
) {

    public suspend operator fun invoke(): Unit {
        mainAuthPresenter.handleForgotPasswordTokenProvided(mainAuthPresenter.forgotPasswordToken)
    }
}
