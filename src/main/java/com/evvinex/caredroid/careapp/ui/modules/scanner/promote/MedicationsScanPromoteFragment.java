/*
 * Screen that offers medication scanning for the current person. onCreate takes the parent
 * fragment as the module callback and loads medication settings, and person loading stores the
 * selected person. After camera permission, the action button calls startScanner, which picks
 * either a camera scan or a manual add form. That path, like back and the decline button, leaves
 * through exitAsked, which sends an edit-close-cancelled action carrying the next module URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.CheckMedicationScannerActive;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class MedicationsScanPromoteFragment extends BaseFragment {

    /**
     * Stays null until onCurrentPersonLoaded runs, and startScanner does nothing while it is null.
     */
    public Person mSelectedPerson = null;

    public CheckMedicationScannerActive mCheckMedicationScannerActive;
    public MedicationLocalSettings mSettings;


    /**
     * Starts as the fallback instance and is replaced in onCreate when a parent fragment exists.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static MedicationsScanPromoteFragment newInstance(Uri uri) {
        MedicationsScanPromoteFragment fragment = new MedicationsScanPromoteFragment();
        setupInstance(fragment, uri, false);
        return fragment;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public boolean observeCurrentPerson() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_medications_scan_promote_fragment;
    }

    @Override
    public PersonPostProcessor getSegmentPeoplePostProcessor() {
        // Created lazily on first request and reused afterwards; startScanner reads its
        // mMedicationScannerActivate flag.
        if (mCheckMedicationScannerActive == null) {
            mCheckMedicationScannerActive = new CheckMedicationScannerActive(getUri());
        }
        return mCheckMedicationScannerActive;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback, otherwise this cast throws
        // ClassCastException; a null parent falls back to the fallback instance.
        ModuleCallback parentCallback = (ModuleCallback) mParentFragment;
        mCallback = parentCallback == null ? ModuleCallback.Fallback.INSTANCE : parentCallback;
        mSettings = (MedicationLocalSettings) AppHelper.moduleSettingsFor("medications");
    }

    @Override
    public void onCurrentPersonLoaded(Person person) {
        mSelectedPerson = person;
    }

    @Override
    public boolean onBackButtonPressed() {
        exitAsked(getHomeModuleUri(null));
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 0 matches the camera permission request made by the view binding; a
            // denial leaves the screen as it is.
            case 0: {
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startScanner();
                    }
                }
                break;
            }
        }
    }

    public final void exitAsked(Uri resultUri) {
        // resultUri is attached as the module result, so this action closes the module and hands
        // that URI on; for example, getHomeModuleUri(null) leads back to the home tips view.
        ModuleUri uri = ModuleUri.performActionEditCloseCancelled();
        uri.withModuleResultUri(resultUri);
        mCallback.onModuleActionAsked(uri.
                forPerson(getUri()).
                on("medications_scan_promote").
                build());
    }

    public final Uri getHomeModuleUri(String action) {
        ModuleUri builder;
        if (action == null) {
            builder = ModuleUri.performActionView();
        } else {
            builder = ModuleUri.performActionView(action);
        }
        // Every home URI carries view=tips; a non-null action switches to
        // performActionView(action), as with "showNotification".
        builder.mBuilder.appendQueryParameter("view", "tips");
        return builder.
                forPerson(getUri()).
                on("home").
                build();
    }

    public final void startScanner() {
        if (mSelectedPerson != null) {
            // The camera path needs settings present, the camera not marked unavailable and the
            // scanner flag set. Failing any of these, including null settings, falls through to
            // the manual add form.
            if (mSettings != null && !mSettings.isCameraNotAvailable() && mCheckMedicationScannerActive.mMedicationScannerActivate) {
                Analytics.getInstance().trackItemInitialized("Medication","Start scanning", "CIURL","Camera");
                ModuleUri builder = ModuleUri.performActionScanMedication();
                MedicationScanFragment.Parameters parameters = new MedicationScanFragment.Parameters();
                // The type-instead result goes home with showNotification, while cancel and exit
                // both go to plain home tips.
                parameters.mTypeInsteadModuleResultUri = getHomeModuleUri("showNotification");
                parameters.mCancelModuleResultUri = getHomeModuleUri(null);
                parameters.mExitModuleResultUri = getHomeModuleUri(null);
                builder.withParcelableArgument(MedicationScanFragment.KEY_PARAMETERS, parameters);
                exitAsked(builder.
                        forPerson(getUri()).
                        on("medications").
                        build());
            } else {
                Analytics.getInstance().trackItemInitialized("Medication","Start scanning","CIURL","Form");
                ModuleUri builder = ModuleUri.performActionAdd();
                MedicationEditFragment.Parameters parameters = new MedicationEditFragment.Parameters();
                // The add form's overridden result URI is home with showNotification.
                parameters.mOverridenModuleResultUri = getHomeModuleUri("showNotification");
                builder.withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, parameters);
                exitAsked(builder.
                        forPerson(getUri()).
                        on("medications").
                        build());
            }
        }
    }
}
