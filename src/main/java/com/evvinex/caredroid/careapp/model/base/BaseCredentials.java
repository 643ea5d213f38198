package com.evvinex.caredroid.careapp.model.base;

/**
 * Marks a model that carries sign-in credentials (the app's own e-mail and password in
 * {@link SessionCredentials}). Nothing is called on it: it only types the credentials.
 */
public interface BaseCredentials {
}
