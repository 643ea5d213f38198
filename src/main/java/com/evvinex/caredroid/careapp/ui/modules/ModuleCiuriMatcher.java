package com.evvinex.caredroid.careapp.ui.modules;

import com.evvinex.caredroid.careapp.ui.modules.common.UriMatcher;

/**
 * The matcher every module config binds its ciuri patterns to: each pattern maps to the
 * {@link ModuleResolver} that opens the screen for a uri of that pattern.
 */
public class ModuleCiuriMatcher extends UriMatcher<ModuleResolver> {
}
