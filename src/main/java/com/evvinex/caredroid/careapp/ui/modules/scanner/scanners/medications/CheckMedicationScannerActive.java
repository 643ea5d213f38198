/*
 * Extends person post-processing so that, after the superclass turns a person query result into a
 * Person, it also records whether the medication scanner is activated for one person id. The id is
 * given directly or read from a module URI, and the flag starts as true. postQueryProcessor calls
 * run() after the superclass step, and run() asks MedicationUtils against the shared Content. If
 * that check throws, the failure is reported, the flag keeps its prior value and the person is
 * still returned.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.net.Uri;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.utils.RunnableExt;

import java.util.List;

public class CheckMedicationScannerActive extends PersonPostProcessor implements RunnableExt {

    public final long mPersonLocalId;

    public boolean mMedicationScannerActivate;

    public CheckMedicationScannerActive(long personLocalId) {
        mPersonLocalId = personLocalId;
        mMedicationScannerActivate = true;
    }

    public CheckMedicationScannerActive(Uri uri) {
        super();
        mPersonLocalId = ModuleUri.getPersonId(uri);
        mMedicationScannerActivate = true;
    }

    @Override
    public Person postQueryProcessor(final LoaderResult<List<Person>> result) {

        final Person ret = super.postQueryProcessor(result);
        try {
            run();
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to check med scanner active", e);
        }

        return ret;
    }

    @Override
    public void run() {
        mMedicationScannerActivate = MedicationUtils.isMedicationScannerActivated(Content.get(), mPersonLocalId);
    }
}
