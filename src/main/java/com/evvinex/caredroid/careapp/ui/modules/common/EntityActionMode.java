/*
 * Shows a contextual action bar with a delete item. When delete is picked, it starts the attached
 * entity action for a model class worked out from the subclass, then closes the bar. The activity
 * is held weakly, and the action is supplied from outside through mEntityAction.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.evvinex.caredroid.careapp.utils.ReflectUtils;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;

public abstract class EntityActionMode implements ActionMode.Callback {

    //region Members
    public final WeakReference<Activity> mActivityRef;
    /**
     * Must be set before delete is picked, because onActionItemClicked calls start on it with no
     * null check.
     */
    public EntityAction mEntityAction;
    //endregion

    //region Contructor
    public EntityActionMode(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }
    //endregion

    //region Implements ActionMode.Callback
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        final MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_delete, menu);
        // Returning true lets the action mode be shown with the inflated menu.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed during prepare.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        final Activity activity = mActivityRef.get();
        // Any other item, or a collected activity, falls through as unhandled and leaves the bar
        // open.
        if (item.getItemId() == R.id.action_mode_module_delete && activity != null) {
            // The model class comes from ReflectUtils.getSuperClazzGeneric applied to the runtime
            // subclass, not from a parameter.
            final Class clazz = ReflectUtils.getSuperClazzGeneric(getClass());
            mEntityAction.start(clazz);
            mode.finish(); //Action picked, so close the CAB
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        //NOOP
    }
    //endregion
}
