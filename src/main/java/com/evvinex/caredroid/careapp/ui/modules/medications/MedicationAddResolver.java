/*
 * Turns the medications add uri for a person into the uri of the next screen, which is either the
 * plain add action or the medication scanner. It finds the person from the uri, runs the scanner
 * check for that person and reads the module's camera setting. The scanner is chosen only when
 * settings exist, the camera is available and the check reports the scanner as active. The
 * post-resolve step does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.CheckMedicationScannerActive;

import lombok.SneakyThrows;

public class MedicationAddResolver extends ModuleResolver {

    public static final Uri MEDICATION_ADD_URI;

    static {
        ModuleCiUri ciUri = new ModuleCiUri();
        ciUri.segment("people");
        // Wildcard segment for the person, so the pattern matches
        // people/<any>/medications/all/add.
        ciUri.segment("*");
        ciUri.segment("medications");
        ciUri.segment("all");
        ciUri.segment("add");
        MEDICATION_ADD_URI = ciUri.build();
    }

    public MedicationAddResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(BaseActivity baseActivity, Uri uri) {
        return false;
    }

    @Override
    @SneakyThrows
    public Uri resolveCiUri(Uri inputUri) {
        Uri uri = getCiUri(inputUri);
        BaseCachedModel personModel = getPerson(uri);

        if (personModel == null) {
            // With Lombok's SneakyThrows on this method, the exception propagates without a throws
            // clause, and no uri is returned when the person is missing.
            throw new CiuriResolverException("Person missing for ciuri: " + uri);
        }

        MedicationLocalSettings settings = (MedicationLocalSettings) mConfig.getModuleSettings();
        long personId = personModel.getLocalId();
        CheckMedicationScannerActive checkScanner = new CheckMedicationScannerActive(personId);
        // run() is called directly on this thread, so mMedicationScannerActivate is read only
        // after the check has finished.
        checkScanner.run();
        // Example: settings present, camera available and scanner active give the scan uri; if
        // settings are null, the camera is unavailable or the scanner is inactive, the add uri is
        // returned.
        if (settings == null || settings.isCameraNotAvailable() || !checkScanner.mMedicationScannerActivate) {
            return ModuleUri.performActionAdd()
                .forPerson(personId)
                .on("medications").build();
        } else {
            return ModuleUri.performActionScanMedication()
                .forPerson(personId)
                .on("medications").build();
        }
    }

    @Override
    public void postResolveCiUri(BaseActivity baseActivity,
                                 Uri originalUri,
                                 Uri resolvedUri,
                                 Result resolverResult) {
    }
}
