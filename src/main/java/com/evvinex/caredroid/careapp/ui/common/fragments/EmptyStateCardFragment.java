/*
 * Abstract CardFragment subtype declaring no members, so it inherits all behaviour.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments;

public abstract class EmptyStateCardFragment extends CardFragment {
}
