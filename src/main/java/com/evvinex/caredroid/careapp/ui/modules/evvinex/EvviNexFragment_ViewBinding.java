/*
 * Attaches EvviNexFragment's fields to views in the source layout and installs click listeners;
 * unbind reverses both. Each findRequiredView call throws when its id is missing from the layout.
 * Both the floating buttons and their root containers route to the same fragment handlers. A list
 * item click starts the person-selection path: it saves the current person in SettingsController,
 * asks the view model to load the full person, and finishes in the fragment's onPersonLoaded.
 */
package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.walmart.caredroid.R;

/**
 * Binds EvviNexFragment's views and wires clicks; both the buttons and their root containers
 * route to the same handlers.
 */
public class EvviNexFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind finds null and throws.
     */
    public EvviNexFragment target;

    /**
     * Each clickable view is kept so that unbind can remove its listener.
     */
    public View view7f0a040e;
    public View view7f0a0409;
    public View view7f0a040c;
    public View view7f0a040a;
    public View view7f0a040f;

    public EvviNexFragment_ViewBinding(final EvviNexFragment target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_evvinex_toolbar, "field 'mToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.module_evvinex_settings_bton, "field 'mSettingsBtn' and method 'onSettingsClickAsked'");
        target.mSettingsBtn = Utils.castView(view, R.id.module_evvinex_settings_bton, "field 'mSettingsBtn'", FloatingActionButton.class);
        view7f0a040e = view;
        // The debouncing listener drops a rapid repeat click instead of firing the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingsClickAsked();
            }
        });
        view = Utils.findRequiredView(source, R.id.module_evvinex_add_profile_bton, "field 'mAddProfileBtn' and method 'onAddProfileClickAsked'");
        target.mAddProfileBtn = Utils.castView(view, R.id.module_evvinex_add_profile_bton, "field 'mAddProfileBtn'", FloatingActionButton.class);
        view7f0a0409 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddProfileClickAsked();
            }
        });
        view = Utils.findRequiredView(source, R.id.module_evvinex_list, "field 'mBelovedList' and method 'onPersonItemClickAsked'");
        target.mBelovedList = Utils.castView(view, R.id.module_evvinex_list, "field 'mBelovedList'", ListView.class);
        view7f0a040c = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                EvviNexFragment fragment = target;
                // position indexes the adapter's collection directly, with no header offset.
                Person person = (Person) fragment.mBelovedAdapter.mCollection.get(position);
                // Read before the selection changes, so onPersonLoaded compares against the person
                // who was shown before the click.
                long currentPersonId = ModuleUri.getPersonId(fragment.getUri());
                // The current person is saved before the asynchronous load starts.
                SettingsController.getInstance().setCurrentPersonLocalId(person.getLocalId());
                // The lambda captures both the clicked person and the earlier id, so the result
                // sent later still reflects the state at click time.
                MediaDescriptionCompatApi21.Builder.obtainCurrentPersonViewModel()
                        .loadFullPersonAndDispatchChanges(
                                person.getLocalId(),
                                0L,
                                loadedPerson -> fragment.onPersonLoaded(person, currentPersonId, loadedPerson)
                        );
            }
        });
        // The root container triggers the same handler as the add-profile button, so the whole
        // area is clickable.
        view = Utils.findRequiredView(source, R.id.module_evvinex_add_profile_root, "method 'onAddProfileClickAsked'");
        view7f0a040a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddProfileClickAsked();
            }
        });
        // The same applies to the settings root and onSettingsClickAsked.
        view = Utils.findRequiredView(source, R.id.module_evvinex_settings_root, "method 'onSettingsClickAsked'");
        view7f0a040f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingsClickAsked();
            }
        });
    }

    @Override
    public void unbind() {
        EvviNexFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Releases the fragment's references to the views.
        target.mToolbar = null;
        target.mSettingsBtn = null;
        target.mAddProfileBtn = null;
        target.mBelovedList = null;

        // Removes each listener and then drops the view, so unbind leaves no callback pointing
        // into the fragment.
        view7f0a040e.setOnClickListener(null);
        view7f0a040e = null;
        view7f0a0409.setOnClickListener(null);
        view7f0a0409 = null;
        ((AdapterView<?>) view7f0a040c).setOnItemClickListener(null);
        view7f0a040c = null;
        view7f0a040a.setOnClickListener(null);
        view7f0a040a = null;
        view7f0a040f.setOnClickListener(null);
        view7f0a040f = null;
    }
}
