package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import lombok.SneakyThrows;

public class TodosItemResolver extends ModuleResolver
{
	public static final Uri TODO_ITEM_URI;

	static
	{
		final ModuleCiUri todoItem = new ModuleCiUri();
		todoItem.segment("people");
		todoItem.segment("*");

		todoItem.segment("todos");
		todoItem.segment("*");

		TODO_ITEM_URI = todoItem.build();
	}

	public TodosItemResolver(Context context, ModuleConfig moduleConfig)
	{
		super(context, moduleConfig);
	}

	@Override
	public boolean preResolveCiUri(final BaseActivity activity, final Uri ciUri)
	{
		// Returning false adds no step before resolveCiUri.
		return false;
	}

	/**
	 * SneakyThrows lets checked exceptions from this body escape without a throws clause.
	 */
	@Override
	@SneakyThrows
	public Uri resolveCiUri(final Uri ciUri)
	{
		Uri result = Uri.EMPTY;

		final Uri sanitizedCiUri = getCiUri(ciUri);

		final BaseCachedModel resolvedPerson = getPerson(sanitizedCiUri);
		if(resolvedPerson == null)
		{
			throw new CiuriResolverException("Person missing for ciuri: " + sanitizedCiUri);
		}

		//Resolve target entity
		final Todo resolvedEntity = getLocalEntity(Todo.class, ModuleCiUri.getEntityId(sanitizedCiUri));
		if(resolvedEntity == null)
		{
			throw new CiuriResolverException("Entity missing for ciuri: " + sanitizedCiUri);
		}

		ModuleUri todoItemUri = ModuleUri.performActionView();
		todoItemUri.modal();
		result = todoItemUri
				.forPerson(resolvedPerson.getLocalId())
				.on("to-dos")
				.withId(resolvedEntity.getLocalId())
				.build();
		return result;
	}

	@Override
	public void postResolveCiUri(BaseActivity activity, Uri ciUri, Uri localUri, Result resolvedState)
	{
		//nop
	}
}
