/*
 * Works like the list resolver but extends SimpleModuleViewerResolver and adds a fourth segment,
 * so CONTACTS_URI here is built from people, *, contacts, *. The constructor only forwards the
 * context and config.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

public class ContactsViewerResolver extends SimpleModuleViewerResolver {
	public static final Uri CONTACTS_URI;

	static {
		// Built once, when the class loads, one segment deeper than the list resolver's URI.
		final ModuleCiUri moduleCiUri = new ModuleCiUri();
		moduleCiUri.segment("people");
		moduleCiUri.segment("*");
		moduleCiUri.segment("contacts");
		moduleCiUri.segment("*");
		CONTACTS_URI = moduleCiUri.build();
	}

	public ContactsViewerResolver(Context context, ModuleConfig config) {
		super(context, config);
	}

}
