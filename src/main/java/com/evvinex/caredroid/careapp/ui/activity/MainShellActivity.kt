/*
 * Builds the bottom bar in onCreate and turns taps on it into view actions for the current
 * person's modules. Each time the host's visibility is synced, the selected item is kept in line
 * with the module shown. A result from the person picker either opens the invitation screen or
 * switches the current person. When a person loads, home is opened if the shell is empty or shows
 * another person's home.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexModuleResult
import com.evvinex.caredroid.careapp.ui.view.CZBottomNavigationView
import com.walmart.caredroid.R

/**
 * The app's main shell: hosts the modules once the launcher has routed the user, over the bottom
 * navigation bar (home, medications, tracking, more). Keeps the last module result so screens can
 * tell that something is about to be shown.
 */
class MainShellActivity : BaseShellActivity() {

    @JvmField
    var mResultUri: Uri? = null

    private var mBottomNavigation: CZBottomNavigationView? = null

    override val layoutId: Int
        get() = R.layout.activity_main_shell

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bar: CZBottomNavigationView = findViewById(R.id.main_shell_bottom_navigation)
        bar.setSelectedColor(getColor(R.color.color_primary))
        bar.setUnSelectedColor(getColor(R.color.color_on_surface_variant))
        // Each item gives its index, module name, icons, title and the modules under it;
        // syncModuleHostVisibility matches these to pick the active item. The more item lists no
        // modules under it, so only more itself selects it.
        bar.addItem(0, "home", R.drawable.icon_nav_home, R.drawable.icon_nav_home_selected, R.string.module_title_home, "dashboard", "profile")
        bar.addItem(1, "medications", R.drawable.icon_nav_medication, R.drawable.icon_nav_medication_selected, R.string.module_title_medications, "adherence")
        bar.addItem(2, "tracking", R.drawable.icon_nav_trackers, R.drawable.icon_nav_trackers_selected, R.string.module_title_tracking,
                "tracking_setup", "tracking_reminder", "tracking_target")
        bar.addItem(3, "more", R.drawable.icon_nav_more, R.drawable.icon_nav_more_selected, R.string.module_title_more)
        // A tap asks for the item's module for the current person, as the shell's other buttons do.
        bar.setCallback { _, moduleName ->
            onModuleActionAsked(ModuleUri.performActionView().forPerson(mCurrentPersonId).on(moduleName).build())
        }
        mBottomNavigation = bar
        // Called here because the bar is now set; any call made before this returns early on a
        // null mBottomNavigation.
        syncModuleHostVisibility()
    }

    /**
     * The bar's item of the module shown (or of the module it is under) is the active one.
     */
    override fun syncModuleHostVisibility() {
        super.syncModuleHostVisibility()
        val bar = mBottomNavigation ?: return
        val uri = mModuleHostViewFragment?.uri ?: Uri.EMPTY
        // With nothing shown, the selection is left alone, and a module no item lists leaves it
        // too. For example, adherence selects medications, while an unlisted module changes
        // nothing.
        if (uri == Uri.EMPTY) return
        val shown = ModuleUri.getEntityName(uri)
        bar.mItemList.firstOrNull { it.mModuleName == shown || it.mSubModulesName.contains(shown) }
                ?.let { bar.setSelectedItemIdInternal(it.mId, false) }
    }

    override fun onModuleResultAsked(uri: Uri?) {
        mResultUri = uri
        super.onModuleResultAsked(uri)
    }

    /**
     * The person menu (and the onboarding flow) hand their pick back as an [EvviNexModuleResult]:
     * its "add" entry opens the invitation of a new person, a picked person becomes the current one.
     */
    override fun onModuleActionAsked(uri: Uri) {
        val result = ModuleUri.getParcelableArguments<EvviNexModuleResult>(uri, EvviNexModuleResult.action)
        // A uri without the result action, or whose arguments hold no result, goes to the base
        // handling unchanged.
        if (result == null || !ModuleUri.containsAction(uri, EvviNexModuleResult.action)) {
            super.onModuleActionAsked(uri)
        } else if (result.isActionPersonAdd) {
            startActivityForResult(InviteBelovedActivity.createOpenInviteBelovedIntent(this), InviteBelovedActivity.BELOVED_REQUEST_ID)
        } else {
            if (result.isActionPersonSelected) {
                // The new id is set before the loader restarts, so the loader works on that
                // person. Any module result is passed on in both cases.
                mCurrentPersonId = result.selectedPersonId
                restartPersonLoader()
            }
            ModuleUri.getModuleResultUri(uri)?.let { onModuleResultAsked(it) }
        }
    }

    /**
     * Home opens for the loaded person when the shell shows nothing else yet (a start with no
     * link) or shows the home of another person.
     */
    override fun onCurrentSelectedPersonLoaded(person: Person) {
        super.onCurrentSelectedPersonLoaded(person)
        val shown = mModuleHostViewFragment?.uri ?: Uri.EMPTY
        // In Kotlin && binds tighter than ||. For example, home shown for person 3 while person 7
        // loads opens home for 7, while adherence shown for person 3 keeps the screen.
        if (shown == Uri.EMPTY || TextUtils.equals(ModuleUri.getEntityName(shown), "home") && ModuleUri.getPersonId(shown) != person.localId) {
            // What HomeResolver makes of HomeResolver.LAUNCH_URI, asked at once.
            onModuleActionAsked(ModuleUri.performActionView().forPerson(person.localId).on("home").build())
        }
    }

    companion object {
        @JvmStatic
        fun createOpenMainIntent(context: Context): Intent = Intent(context, MainShellActivity::class.java)
    }
}
