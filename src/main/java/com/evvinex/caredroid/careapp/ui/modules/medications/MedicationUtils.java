/*
 * Helpers for the medication module. They read each person's scanner status from stored metadata,
 * react to camera failure events with toasts and a delayed progress-bar hide, and decide and
 * record whether a scanned medication awaits confirmation. isMedicationScannerActivated builds on
 * getScansSessionStatus and turns missing data or errors into true. needConfirmMedication and
 * ConfirmMedicationRunnable work as a pair: the runnable fills in the empty approval time and
 * saves it, and after that needConfirmMedication returns false for that object.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.ui.CameraServiceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.walmart.caredroid.R;

import java.util.HashMap;
import java.util.List;
import lombok.SneakyThrows;

public class MedicationUtils {

    public static final int MEDICATION_CONFIRM_UPDATE_ID = Authorities.createLoaderId(MedicationUtils.class.getSimpleName(), "medicationConfirmUpdateId");

    @SneakyThrows
    public static ScanSessionTransfer.Status getScansSessionStatus(Content content, Person person) {
        ScanSessionTransfer.Status result = null;

        MetadataDao metadataDao = (MetadataDao)content.getBaseDao(Metadata.class);
        QueryBuilder builder = metadataDao.queryBuilder();
        builder.where().eq("type", "medication_scans_status");
        List metadataList = metadataDao.query(builder.prepare());

        // Metadata deserialization
        if (metadataList != null && metadataList.size() > 0) {
            HashMap mapScanStatus = ScanSessionTransfer.BelovedsScanStatus
                    .deserialize(((Metadata) metadataList.get(0)).getValue());

            if (mapScanStatus != null && person != null) {
                result = (ScanSessionTransfer.Status) mapScanStatus.get(person.getId());
            }
        }

        return result;
    }

    /**
     * Defaults to true. An unknown person, no stored status, or any exception (reported, not
     * rethrown) all count as activated. Only a stored status whose mActive is false returns false.
     */
    public static boolean isMedicationScannerActivated(Content content, final long personId) {
        boolean isScannerActivated = true;

        try {
            Person person = OrmLiteUtils.queryPersonById(personId);
            ScanSessionTransfer.Status scanStatus = (null != person) ? getScansSessionStatus(content, person) : null;
            isScannerActivated =  (null == scanStatus) ? true : scanStatus.mActive;
        }
        catch (Exception e) {
            CareDroidBugReport.report("Failed to retrieve med scanner status", e);
        }

        return isScannerActivated;
    }

    public static void manageCameraServiceEvent(final Activity     activity,
                                                final CameraServiceEvent cameraServiceEvent,
                                                final MedicationLocalSettings activityLocalSettings,
                                                final Runnable                hideAppProgressBarInstruction) {
        // The progress bar is hidden after durationMs only when this stays true, a runnable was
        // given and the activity is not finishing. For example, a busy camera hides it after 1200
        // ms and a denied permission after 0 ms.
        boolean shouldHideAppProgressBar = true;
        long durationMs = 1200; // delay before the runnable is posted


        if (cameraServiceEvent != null) {
            switch (cameraServiceEvent.mFailureType) {
                case CAMERA_EVENT_FAILED_BUSY:
                    CareDroidToast.showText(activity, R.string.scan_camera_failed_busy, CareDroidToast.Style.ALERT);
                    break;
                case CAMERA_EVENT_FAILED_NOT_AVAILABLE:
                    CareDroidToast.showText(activity, R.string.scan_camera_failed_not_available, CareDroidToast.Style.ALERT);
                    if (activityLocalSettings != null) {
                        // Stored so that isCameraNotAvailable reports true on later reads.
                        activityLocalSettings.mPreferences.edit().putBoolean("camera_not_available", true).apply();
                    }
                    break;
                case CAMERA_EVENT_FAILED_DISPATCH_TO_USER:
                    // If the activity implements CameraFailedCallback, it is told about the
                    // failure and the bar stays. Otherwise no toast is shown and the bar is hidden
                    // after the delay.
                    shouldHideAppProgressBar = !(activity instanceof CameraFailedCallback);
                    if (!shouldHideAppProgressBar) {
                        ((CameraFailedCallback) activity).onNotifyUserOfCameraFailure();
                    }
                    break;
                case CAMERA_EVENT_FAILED_PERMISSION:
                    durationMs = 0;
                    CareDroidToast.showText(activity, R.string.permission_denied, CareDroidToast.Style.ALERT);
                    break;
                case CAMERA_EVENT_FAILED_CRITICAL:
                // Critical and unlisted failure types show a toast but keep the progress bar
                // visible.
                default:
                    shouldHideAppProgressBar = false;
                    CareDroidToast.showText(activity, R.string.scan_camera_failed_critical, CareDroidToast.Style.ALERT);
                    break;
            }
        } else {
            // A null event shows nothing and keeps the bar.
            shouldHideAppProgressBar = false;
        }

        if (shouldHideAppProgressBar && (null != hideAppProgressBarInstruction) && !activity.isFinishing()) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, normally the main thread.
            Handler h = new Handler();
            h.postDelayed(hideAppProgressBarInstruction, durationMs);
        }
    }

    /**
     * Helper to know if we need a medication to be confirmed. A med need a confirm
     * if user scan the med and if we are waiting for the approval. Means: no scanApprovedAt.
     */
    public static boolean needConfirmMedication(final Medication medication) {
        // An approval time that is null or empty counts as not yet approved.
        return (medication.isMedicationScan() && TextUtils.isEmpty(medication.getScanApprovedAt()));
    }

    public interface CameraFailedCallback {
        void onNotifyUserOfCameraFailure();
    }

    public static class ConfirmMedicationRunnable implements RunnableExt {

        public final Medication mMedication;

        public ConfirmMedicationRunnable(final Medication medication) {
            mMedication = medication;
        }

        @Override
        public void run() {
            MedicationDao medicationDao = (MedicationDao)Content.get().getSyncableDao(Medication.class, true);

            // Stamps the approval time on the shared Medication object before saving, so
            // needConfirmMedication returns false for it from then on. createOrUpdate then inserts
            // or updates the row.
            mMedication.setScanApprovedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
            medicationDao.createOrUpdate(mMedication);
            // Track the scan confirmation
            Analytics.getInstance().trackFeature("Medication scans", "Scan Confirmed");
        }
    }
}
