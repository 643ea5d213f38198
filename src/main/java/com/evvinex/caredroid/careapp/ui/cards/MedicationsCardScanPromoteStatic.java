/*
 * Static medication promotion card that keeps the medication settings, the selected person and a
 * scanner-availability check for its click binding to read. The check is created on the first
 * request for the segment-people post-processor and reused after that. The instance handed to
 * people loading is therefore the same one the binding reads when clicked.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.os.Bundle;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.CheckMedicationScannerActive;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class MedicationsCardScanPromoteStatic extends EmptyStateCardFragment {
    public static final String TAG = MedicationsCardScanPromoteStatic.class.getCanonicalName();

    public MedicationLocalSettings mSettings;
    public Person mSelectedPerson;
    public CheckMedicationScannerActive mCheckMedicationScannerActive;

    @Override
    public LoaderResult.PostLoaderProcessor getSegmentPeoplePostProcessor() {
        // Creating the check only once keeps later calls returning the same instance, so state it
        // collects is not lost to a new object.
        if (mCheckMedicationScannerActive == null) {
            mCheckMedicationScannerActive = new CheckMedicationScannerActive(getUri());
        }
        return mCheckMedicationScannerActive;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = (MedicationLocalSettings) AppHelper.moduleSettingsFor("medications");
    }

    @Override
    public void onSegmentPeopleLoaded(Person selectedPerson) {
        // The value is only stored here; the card's action ignores clicks until a person has been
        // set.
        mSelectedPerson = selectedPerson;
    }

    @Override
    public int getCardLayout() {
        return R.layout.medication_card_scan_promote_static;
    }
}
