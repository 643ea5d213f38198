package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class TodoActionMode extends EntityDeleteActionMode<Todo>
{
    public TodoActionMode(final Activity activity, final Uri moduleUri, final ModuleCallback moduleCallback)
    {
        super(activity);
        mEntityAction = new TodoDeleteAction(activity, moduleUri, moduleCallback);
    }
}
