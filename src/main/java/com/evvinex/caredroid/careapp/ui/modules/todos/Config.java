/*
 * Configures the to-do module. It maps the list URI and the single-item URI to their resolvers,
 * and each resolver gets the context and this config. It also supplies the module's icon, model
 * class, name, title, analytics label and content type.
 */
package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig
{
    public Config(final Context context)
    {
        super(context);
    }

    @Override
    public void bindUris(final ModuleCiuriMatcher matcher)
    {
        matcher.addURI(TodosResolver.TODOS_URI, new TodosResolver(mContext, this));
        matcher.addURI(TodosItemResolver.TODO_ITEM_URI, new TodosItemResolver(mContext, this));
    }

    @Override
    public Drawable getIcon()
    {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_todo);
    }

    @Override
    public Class getModelClass()
    {
        return Todo.class;
    }

    @Override
    public String getName()
    {
        return "to-dos";
    }

    @Override
    public String getTitle()
    {
        return mContext.getString(R.string.module_title_todos);
    }

    @Override
    public String getAnalyticsType()
    {
        return "To-do";
    }

    @Override
    public int getContentType()
    {
        return 5;
    }
}
