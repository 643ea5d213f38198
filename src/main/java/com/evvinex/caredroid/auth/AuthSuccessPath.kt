package com.evvinex.caredroid.auth

/*
 *
 * Interface representing the success paths post-sign-in/sign-up.
 */

interface AuthSuccessPath
