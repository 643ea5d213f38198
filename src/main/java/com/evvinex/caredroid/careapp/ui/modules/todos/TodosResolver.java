package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class TodosResolver extends SimpleModuleViewResolver
{
	public static final Uri TODOS_URI;

	static
	{
		final ModuleCiUri todoItem = new ModuleCiUri();
		todoItem.segment("people");
		todoItem.segment("*");
		todoItem.segment("todos");

		TODOS_URI = todoItem.build();
	}

	public TodosResolver(Context context, ModuleConfig moduleConfig)
	{
		super(context, moduleConfig);
	}
}
