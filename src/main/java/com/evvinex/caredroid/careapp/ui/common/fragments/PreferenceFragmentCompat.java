/*
 * Hosts framework preferences in an app fragment by driving a PreferenceManager through
 * reflection. onCreate builds the manager and addPreferencesFromResource inflates into it.
 * setPreferenceScreen stores the root, and bindPreferences attaches that root to the list once
 * both the root and the view exist. Stop and destroy are forwarded to the manager. Reflection
 * failures are reported and change nothing, except creating the manager, which throws.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.walmart.caredroid.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A {@link BaseFragment} showing a hierarchy of framework preferences ({@code android.preference})
 * in the list of its layout (a toolbar, {@code R.id.preference_toolbar}, above the list). It does
 * for this app's fragments what the framework's PreferenceFragment does for framework fragments:
 * the preference manager the framework keeps to itself is reached by reflection.
 */
public abstract class PreferenceFragmentCompat extends BaseFragment {

    /** Request codes from this value on are the preferences' own (see PreferenceManager). */
    public static final int FIRST_REQUEST_CODE = 100;

    /**
     * Set in onCreate; before that it is null, and the lookups below return null.
     */
    public PreferenceManager mPreferenceManager;

    public ListView mList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is built before the view, so a subclass can add preferences in its own
        // onCreate after calling super.
        mPreferenceManager = newPreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = view.findViewById(android.R.id.list);
        // Binding here covers preferences added before the view existed; later additions are bound
        // through setPreferenceScreen.
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The manager's dispatch methods are not public, so they are called by name through
        // invoke; a failure is reported, not thrown.
        invoke("dispatchActivityStop");
    }

    @Override
    public void onDestroyView() {
        // The list goes with the view, so getListView returns null and bindPreferences waits until
        // a new view is created.
        mList = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        invoke("dispatchActivityDestroy");
    }

    /**
     * Inflates the preferences of the xml resource and adds them to the shown hierarchy.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        try {
            final Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            // The current root is passed in to merge into, so a second resource adds to the
            // preferences already shown instead of replacing them. On the first call the root is
            // null.
            final PreferenceScreen screen = (PreferenceScreen) inflate.invoke(mPreferenceManager,
                    getActivity(), preferencesResId, getPreferenceScreen());
            setPreferenceScreen(screen);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to inflate the preferences", e);
        }
    }

    /**
     * The preference of the key, or null when the hierarchy has none.
     */
    public Preference findPreference(CharSequence key) {
        return mPreferenceManager == null ? null : mPreferenceManager.findPreference(key);
    }

    /**
     * The root of the shown hierarchy, or null before preferences are added.
     */
    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen");
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        try {
            final Method setPreferences = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            setPreferences.setAccessible(true);
            // setPreferences reports whether the root changed, so setting the same screen again
            // does not rebind, and a null screen is never bound.
            final boolean changed = (Boolean) setPreferences.invoke(mPreferenceManager, screen);
            if (changed && screen != null) {
                bindPreferences();
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to set the preference screen", e);
        }
    }

    /**
     * The list the preferences are shown in; null while the fragment has no view.
     */
    public ListView getListView() {
        return mList;
    }

    /**
     * Shows the hierarchy in the list, once both exist.
     */
    public void bindPreferences() {
        final PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && mList != null) {
            screen.bind(mList);
        }
    }

    public static PreferenceManager newPreferenceManager(Activity activity, int firstRequestCode) {
        try {
            // Without this non-public constructor no preferences can be shown at all, so a failure
            // throws instead of being reported.
            final Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, firstRequestCode);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the preference manager", e);
        }
    }

    public Object invoke(String methodName) {
        if (mPreferenceManager == null) {
            return null;
        }
        try {
            // Only parameterless methods declared on PreferenceManager itself can be reached this
            // way.
            final Method method = PreferenceManager.class.getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(mPreferenceManager);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to call PreferenceManager." + methodName, e);
            return null;
        }
    }
}
