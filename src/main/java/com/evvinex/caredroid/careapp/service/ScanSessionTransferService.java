/*
 * Uploads recorded scan sessions to the server one at a time, as an Android started service. Each
 * session has a database row whose integer state decides whether it is picked up again. An enqueue
 * intent writes the row in state 0 on a background task. A lookup then loads the first ready row's
 * session files, builds the notification and, when online, starts the upload task. The upload
 * locks the user session, uploads each image, then posts medication data or marks an insurance
 * plan dirty, writing a state as it goes; success chains to the next ready row and failure stops.
 * The current transfer, notification builder and task handles are shared fields, and a logout
 * callback cancels the transfer in progress.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.transition.ViewGroupUtilsApi14;

import com.bugsnag.android.Bugsnag;
import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InsurancePlanDao;
import com.evvinex.caredroid.careapp.model.dao.ScanSessionTransferDao;
import com.evvinex.caredroid.careapp.service.api.MedicationScanApi;
import com.evvinex.caredroid.careapp.service.api.TempUploadApi;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.scanner.exception.ScanSessionFileNotFoundException;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.ContextUtils;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.evvinex.caredroid.session.SessionChangeCallback;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.walmart.caredroid.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a session callback from onCreate until onDestroy, so a logout can stop an upload;
 * onBind returns null, so the service is driven only by start intents.
 */
public class ScanSessionTransferService extends Service implements SessionChangeCallback {

    public static final String TAG = ScanSessionTransferService.class.getCanonicalName();

    /**
     * Both ids come from Authorities with the tag and a key; the first is the request code of the
     * notification's pending intent, the second the id given to every startForeground call, so
     * each progress update replaces the same notification.
     */
    public static final int REQUEST_OPEN_NOTIFICATION = Authorities.createNotificationId(TAG, "transfer_open_notification");
    public static final int ONGOING_NOTIFICATION_ID = Authorities.createNotificationId(TAG, "transfer_ongoing_notification");

    private static final String ACTION_ENQUEUE = "com.walmart.caredroid.intent.scan_transfert.action.scan_session.enqueue";
    private static final String ACTION_PROCESS = "com.walmart.caredroid.intent.scan_transfert.action.scan_session.process";
    private static final String ACTION_CANCEL = "com.walmart.caredroid.intent.scan_transfert.action.scan_session.cancel";

    /**
     * Extras read only for the enqueue action; a missing person id reads as 0.
     */
    private static final String EXTRA_SCAN_SESSION_ID = "com.walmart.caredroid.intent.scan_transfert.extras.scan_session.id";
    private static final String EXTRA_SCAN_SESSION_PERSON_LOCAL_ID = "com.walmart.caredroid.intent.scan_transfert.extras.scan_session.person_local_id";

    /**
     * Set true when a lookup finds a ready transfer and false when none is found or on cancel;
     * cancelScanSessionTransfert calls stopSelf only while it is true.
     */
    public static boolean sIsRunning = false;

    /**
     * The transfer picked by the last successful lookup; onStartCommand compares its session id to
     * ignore an enqueue of that same session, and it is cleared on failure or cancel.
     */
    public TransferInfo mCurrentSessionTransfer = null;
    /**
     * These two handles gate executeNextTransfer: a new lookup starts only when each is null or
     * FINISHED, so at most one lookup and one upload run at once.
     */
    public AsyncTask<Void, Void, TransferInfo> mProcessReadyTransfertTask;
    public EnhancedAsyncTask<TransferInfo, Integer, Boolean> mUploadTransfertTask;
    /**
     * Created in the lookup's onPostExecute and then changed by onTransferStarted and
     * onScanUploaded, which run on the upload's background thread.
     */
    public NotificationCompat.Builder mCurrentNotificationBuilder = null;
    /**
     * Launcher icon decoded once and kept statically, so later service instances reuse it.
     */
    public static Bitmap sIconBitmap = null;

    /**
     * The person local id is stored on the transfer row and later selects the person for the
     * medication post or the partial sync.
     */
    public static void enqueueScanSessionTransfer(@NonNull Context context, @NonNull String scanSessionId, long localPersonId) {
        Intent intent = new Intent(context, ScanSessionTransferService.class);
        intent.setAction(ACTION_ENQUEUE);
        intent.putExtra(EXTRA_SCAN_SESSION_ID, scanSessionId);
        intent.putExtra(EXTRA_SCAN_SESSION_PERSON_LOCAL_ID, localPersonId);
        ContextUtils.startService(context, intent);
    }

    /**
     * Writes nothing; it only asks the service to look for a row already in a ready state (0, 4 or
     * 5), e.g. one left from a failed or cancelled upload.
     */
    public static void processScanSessionsTransfer(@NonNull Context context) {
        Intent intent = new Intent(context, ScanSessionTransferService.class);
        intent.setAction(ACTION_PROCESS);
        ContextUtils.startService(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Register to session callback
        SessionController.getInstance().mSessionCallbacks.add(this);
    }

    @Override
    public void onDestroy() {
        // UnRegister from session callback
        SessionController.getInstance().mSessionCallbacks.remove(this);
    }

    /**
     * Runs on the main thread. The foreground state taken first for this intent is dropped by the
     * stopForeground call at the end; the service is made foreground again only when an upload
     * actually starts.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);

        // Handle intent
        String action = "";
        String scanSessionId = "";
        long personLocalId = 0;
        // With a null intent no action matches and the command does nothing beyond the foreground
        // calls.
        if (intent != null) {
            action = intent.getAction();
            scanSessionId = intent.getStringExtra(EXTRA_SCAN_SESSION_ID);
            personLocalId = intent.getLongExtra(EXTRA_SCAN_SESSION_PERSON_LOCAL_ID, 0);
        }

        if (ACTION_ENQUEUE.equals(action)) {
            try {
                ScanSessionManager scanSessionManager = ScanSessionManager.get(getApplicationContext());
                // The session is loaded on the main thread; if this throws, the catch reports it
                // and no enqueue task is created.
                ScanSession scanSession = scanSessionManager.loadSession(scanSessionId);

                // A session other than the current one, or any session when none is current, gets
                // an enqueue task; tasks share the serial executor, so their database writes run
                // one after another.
                if (mCurrentSessionTransfer == null || !TextUtils.equals(mCurrentSessionTransfer.mScanSession.mId, scanSession.mId)) {
                    new EnqueueTransferTask(personLocalId).executeOnExecutor(AsyncTaskCompat.SERIAL_EXECUTOR, scanSession);
                }
            } catch (Exception ex) {
                CareDroidBugReport.report("Failed to start session transfert : " + scanSessionId, ex);
            }
        } else if (ACTION_PROCESS.equals(action)) {
            // Does nothing while a lookup or upload is still pending or running; a running upload
            // chains the next lookup itself on success.
            executeNextTransfer();
        } else if (ACTION_CANCEL.equals(action)) {
            try {
                // Interrupts the current upload through its tracker and stops the service if a
                // transfer was running.
                cancelScanSessionTransfert();
            } catch (Exception ex) {
                CareDroidBugReport.report("Failed to cancel session transfert : " + scanSessionId, ex);
            }
        }

        // Tells Android to not recreate the service
        stopForeground(true);
        return START_NOT_STICKY;
    }

    /**
     * Pairs a loaded session with its person and a fresh tracker; the upload task is built with
     * this tracker, which is how cancelScanSessionTransfert interrupts it.
     */
    public static class TransferInfo {

        public long mPersonLocalId;
        public ScanSession mScanSession;
        public EnhancedAsyncTask.Tracker mTaskTracker;

        public TransferInfo(ScanSession scanSession, long personLocalId) {
            mPersonLocalId = personLocalId;
            mScanSession = scanSession;
            mTaskTracker = new EnhancedAsyncTask.Tracker();
        }
    }

    /**
     * Takes the person id through its constructor because the AsyncTask parameters carry only the
     * session.
     */
    public class EnqueueTransferTask extends AsyncTask<ScanSession, Void, TransferInfo> {

        public final long mPersonLocalId;

        public EnqueueTransferTask(long personLocalId) {
            mPersonLocalId = personLocalId;
        }

        @Override
        public TransferInfo doInBackground(ScanSession... params) {
            TransferInfo transfer = null;
            try {
                // Copies files still under the old cache root first; once that root is gone this
                // call does nothing.
                migrateScanCache();

                ScanSession scanSession = params[0];
                String scanSessionId = scanSession.mId;

                ScanSessionTransferDao dao = (ScanSessionTransferDao) Content.get().getBaseDao(ScanSessionTransfer.class);
                dao.setContributeToLoaderChanges(true);
                QueryBuilder<ScanSessionTransfer, Long> builder = dao.queryBuilder();
                builder.where().eq("scan_session_id", scanSessionId);
                // An existing row for the session is reused, so a re-enqueued medication session
                // keeps its stored uploaded scan ids and image uuids and does not get a second
                // row.
                ScanSessionTransfer scanSessionTransfer = dao.queryForFirst(builder.prepare());

                if (scanSessionTransfer == null) {
                    // 1 for insurance or ID card scans, 0 for everything else
                    int scanSessionType = 0;
                    // A null or unknown type also stays 0, the same as medication.
                    if (scanSession.mType == ScanSession.Type.MEDICATION_SCAN) {
                        scanSessionType = 0;
                    } else if (scanSession.mType == ScanSession.Type.INSURANCE_OR_ID_CARD_SCAN) {
                        scanSessionType = 1;
                    }

                    // Only a new row gets the type and person id; an existing row keeps the values
                    // it had.
                    scanSessionTransfer = ScanSessionTransfer.create(scanSessionId, scanSessionType, mPersonLocalId);
                }

                // (Re)write the entity
                dao.createOrUpdate(scanSessionTransfer);

                // Update the status (to let the process task pick it up)
                updateScanState(scanSessionId, 0);

                // Create transfer object
                transfer = new TransferInfo(scanSession, mPersonLocalId);
            } catch (Exception ex) {
                CareDroidBugReport.report("Failed to execute enqueue transfert task", ex);
            }
            // Null when any step threw, and then onPostExecute starts nothing; a non-null result
            // only signals that the row is now in state 0.
            return transfer;
        }

        @Override
        public void onPostExecute(TransferInfo transferInfo) {
            if (transferInfo != null) {
                // The returned object is not reused: the lookup re-reads the database, so with
                // several rows ready it may pick a different one than was just enqueued.
                executeNextTransfer();
            }
        }
    }

    /**
     * Finds the next ready row off the main thread and, in onPostExecute, makes it current and
     * starts its upload.
     */
    public class ProcessReadyTransferTask extends AsyncTask<Void, Void, TransferInfo> {

        @Override
        public TransferInfo doInBackground(Void... params) {
            TransferInfo transfer = null;
            // Null here means either no ready row or a failed query; both end in stopSelf.
            ScanSessionTransfer scanSessionTransfer = getScansSession();

            boolean processed = false;
            // Loops until one transfer's session files load. A transfer whose files are gone or
            // fail to load is moved to state 7 so the next query skips it.
            while (!processed && scanSessionTransfer != null) {
                try {
                    // Migration runs before each load, so a session whose files still sit under
                    // the old root can be found.
                    migrateScanCache();
                    ScanSessionManager manager = ScanSessionManager.get(getApplicationContext());
                    String scanSessionId = scanSessionTransfer.mScanSessionId;
                    ScanSession scanSession = manager.loadSession(scanSessionId);

                    // Exit loop with a swag
                    processed = true;

                    // Get the result
                    transfer = new TransferInfo(scanSession, scanSessionTransfer.mPersonLocalId);
                } catch (ScanSessionFileNotFoundException ex) {
                    // The exception carries the id of the session whose files are missing, and
                    // that id is the one moved to state 7.
                    String scanSessionId = ex.mScanSessionId;
                    CareDroidBugReport.report("Critical Failure during process ready transfert task", ex);
                    updateScanState(scanSessionId, 7);
                    scanSessionTransfer = getScansSession();
                } catch (Exception ex) {
                    CareDroidBugReport.report("Failed to execute process ready transfert task", ex);
                    // State 7 here too, or the query would return the same row again and again.
                    updateScanState(scanSessionTransfer.mScanSessionId, 7);
                    scanSessionTransfer = getScansSession();
                }
            }
            return transfer;
        }

        /**
         * Returns null on a query error as well as when no row matches, so the lookup cannot tell
         * the two apart.
         */
        public ScanSessionTransfer getScansSession() {
            ScanSessionTransfer scanSessionTransfer = null;
            try {
                ScanSessionTransferDao dao = (ScanSessionTransferDao) Content.get().getBaseDao(ScanSessionTransfer.class);

                // Create query
                QueryBuilder<ScanSessionTransfer, Long> builder = dao.queryBuilder();
                // Picks the first transfer in state 0 (just enqueued), 5 (cancelled) or 4 (a scan
                // failed), so cancelled and failed transfers are retried before, after or among
                // new ones, in whatever order the query returns. State 3 (completed) and 7 (files
                // missing or unreadable) are never picked again.
                Where<ScanSessionTransfer, Long> where = builder.where();
                where.eq("state", 0);
                where.or().eq("state", 5);
                where.or().eq("state", 4);

                // Get the result
                scanSessionTransfer = dao.queryForFirst(builder.prepare());
            } catch (Exception ex) {
                CareDroidBugReport.report("Failed to get scans session during process ready transfert task", ex);
            }
            return scanSessionTransfer;
        }


        @Override
        public void onPostExecute(TransferInfo transferInfo) {
            if (transferInfo != null) {
                // Marks the service as running so a later cancel or logout calls stopSelf.
                sIsRunning = true;

                // We've got a transfer ready. Set it
                mCurrentSessionTransfer = transferInfo;

                // Init the notification
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ScanSessionTransferService.this, "channel_medication_scan_status");

                // Create the content intent and bind it to the notification
                Context ctx = ScanSessionTransferService.this;
                // Tapping the notification opens the launcher activity; FLAG_CANCEL_CURRENT
                // replaces any earlier pending intent with the same request code.
                Intent notifIntent = new Intent(ctx, MainShellActivity.class);
                notifIntent.setAction(Intent.ACTION_MAIN);
                notifIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                PendingIntent pendingIntent = PendingIntent.getActivity(ctx, REQUEST_OPEN_NOTIFICATION, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                // Init other permanent things
                if (sIconBitmap == null) {
                    // Decoded only the first time, then shared through the static field.
                    sIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }
                notificationBuilder.setSmallIcon(R.drawable.icon_wellness);
                notificationBuilder.setLargeIcon(sIconBitmap);
                // Tapping the notification does not dismiss it.
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setContentIntent(pendingIntent);

                // Save the notification builder so we can use it
                mCurrentNotificationBuilder = notificationBuilder;

                // Then execute that new task
                TransferInfo currentTransfer = mCurrentSessionTransfer;
                // Offline, only noNetwork is posted and the row stays in its ready state; a later
                // enqueue of this session is ignored because it is still current, but a process
                // intent runs the lookup again.
                if (NetworkController.getInstance().isOnline()) {
                    // The task is stored so executeNextTransfer waits for it to finish before
                    // another lookup.
                    mUploadTransfertTask = new UploadTransferTask(currentTransfer.mTaskTracker).executeSerial(currentTransfer);
                } else {
                    EventProvider.BUS.post(ScanSessionTransferEvent.noNetwork(currentTransfer.mScanSession));
                }

                // Posted on both branches, after the upload was started or after noNetwork.
                EventProvider.BUS.post(ScanSessionTransferEvent.ready(transferInfo.mScanSession));
            } else {
                // Nothing was found. Stop here
                sIsRunning = false;
                // No ready row was found, so the service stops until the next start intent.
                stopSelf();
            }
        }
    }

    /**
     * Runs the whole upload in doInBackground and finishes in onSuccess with the boolean result,
     * or in onCancelled when its tracker cancels it.
     */
    public class UploadTransferTask extends EnhancedAsyncTask<TransferInfo, Integer, Boolean> {

        /**
         * Set at the start of doInBackground and read later by the scan helpers and the finishing
         * callbacks.
         */
        public TransferInfo mTransferInfo;

        public UploadTransferTask(EnhancedAsyncTask.Tracker tracker) {
            super(tracker);
        }

        @Override
        public Boolean doInBackground(TransferInfo... transferInfos) {
            mTransferInfo = transferInfos[0];
            boolean result = false;
            boolean started = false;
            try {
                // Copies any files left under the old cache root before the session's images are
                // read.
                migrateScanCache();

                ScanSession scanSession = mTransferInfo.mScanSession;

                // Lock session
                boolean lockResult = SessionController.getInstance().lockSession("ScanSessionTransfer");
                // A failed lock throws before started is set, so the row keeps its ready state;
                // the finally block calls unlockSession on every path.
                if (!lockResult) {
                    // Abort scan session transfert
                    throw new Exception("Session is invalid to upload the scan session");
                }

                Session session = SessionController.getInstance().getSession();
                String scanSessionId = scanSession.mId;
                // The row is re-read here so the medication upload sees the uploaded ids and uuids
                // last written to it.
                ScanSessionTransfer scanSessionTransfer = getScansSessionFromSessionId(scanSessionId);
                if (scanSessionTransfer == null) {
                    throw new Exception("Local scans session is invalid");
                }

                // Notify we can process the transfer
                onTransferStarted(scanSession);

                // Set the state of the session to uploading
                updateScanState(scanSessionId, 1);
                started = true;

                // This list order is the upload order, and its size is the progress maximum.
                ArrayList<ScanInfo> scanInfoList = scanSession.getScanInfoList();

                // Get scan session type
                ScanSession.Type scanSessionType = scanSession.mType;

                // Add the scans
                if (scanSessionType == null || scanSessionType == ScanSession.Type.MEDICATION_SCAN) {
                    // Upload all the medication scans
                    uploadMedicationScans(session, scanSession, scanSessionTransfer, scanInfoList);

                    // For medication, delete the local session
                    ScanSessionManager sessionManager = ScanSessionManager.get(ScanSessionTransferService.this.getApplicationContext());
                    // Medication files are deleted only after every scan and the prescription post
                    // succeeded; insurance or ID card sessions keep their files.
                    sessionManager.deleteSession(scanSessionId);
                } else if (scanSessionType == ScanSession.Type.INSURANCE_OR_ID_CARD_SCAN) {
                    // Upload all the ID card scans
                    uploadIDCardScans(session, scanSession, scanInfoList);
                } else {
                    // An unknown type throws after state 1 was written, so the catch moves the row
                    // to state 4.
                    throw new IllegalStateException("Failed to resolve scan session type.");
                }

                // Uploading is completed
                updateScanState(scanSessionId, 3);

                // Success
                result = true;
            } catch (Exception ex) {
                CareDroidBugReport.report("Failed to upload the session", ex);
                // State 1 or 2 is never picked again by the ready query, so a failure after the
                // upload started leaves the row in state 4 (as the scan loops do) to be retried.
                if (started) {
                    updateScanState(mTransferInfo.mScanSession.mId, 4);
                }
            } finally {
                // Runs on success, failure and interruption alike.
                SessionController.getInstance().unlockSession();
            }
            return result;
        }

        /**
         * Uploads every scan, passing its scan id as the uuid so each upload replaces the file
         * with that id; no scan is skipped on a retry. A failure clears both stored lists, sets
         * state 4 and rethrows to doInBackground. When all succeed, the insurance plan whose
         * client_session_id equals the session id is marked dirty and a partial sync is requested
         * for the person.
         */
        public void uploadIDCardScans(Session session, ScanSession scanSession, ArrayList<ScanInfo> scanInfoList) throws CareDroidException, SQLException {
            int scanUpdated = 0;
            String scanSessionId = scanSession.mId;
            for (ScanInfo scanInfo : scanInfoList) {
                try {
                    // Upload the file
                    uploadScan(session, scanInfo, scanInfo.mScanId);

                    // Publish progress and update state
                    scanUpdated++;
                    // Progress counts the scans uploaded in this run, e.g. 2 of 3 after the second
                    // image.
                    onScanUploaded(scanSession, scanInfo, scanUpdated);
                    // State 2 is written after each uploaded scan.
                    updateScanState(scanSessionId, 2);
                } catch (Exception ex) {
                    postScanFailed(mTransferInfo.mScanSession, scanInfo);

                    // We need to clear the file list and duplicate id if we fail to upload
                    updateScanStateAndIds(scanSessionId, 4, null, null);

                    // Rethrow the exception to cancel the transfert
                    throw ex;
                }
            }

            // Mark the insurance plan dirty and sync it
            InsurancePlan insurancePlan =  ((InsurancePlanDao)Content.get().getSyncableDao(InsurancePlan.class, true)).queryBuilder()
                    .where().eq("client_session_id", scanSession.mId).queryForFirst();
            // With no matching plan, nothing is marked but the partial sync below is still
            // requested.
            if (insurancePlan != null) {
                insurancePlan.setIsDirty(true);
                ((InsurancePlanDao) Content.get().getSyncableDao(InsurancePlan.class, true)).update(insurancePlan);
            }
            SyncService.syncPartialForPerson(getApplicationContext(), mTransferInfo.mPersonLocalId, 19, 30);
        }

        /**
         * Resumable: scans whose ids are already in the row's uploaded list are skipped, and each
         * new upload appends its uuid and scan id. The lists are read from the row object at each
         * scan and written back with state 4 if a scan fails. The counter covers only this run:
         * resuming 5 scans with 2 done shows progress 1, 2 and 3 of 5.
         */
        public void uploadMedicationScans(Session session, ScanSession scanSession, ScanSessionTransfer scanSessionTransfer, ArrayList<ScanInfo> scanInfoList) throws CareDroidException {
            int scanUpdated = 0;
            String scanSessionId = scanSession.mId;
            for (ScanInfo scanInfo : scanInfoList) {
                String scanId = scanInfo.mScanId;

                List<String> imageUuids = scanSessionTransfer.getImageUuids().get();
                List<String> uploadedScanIds = scanSessionTransfer.getUploadedScanIds().get();

                try {
                    // Upload file (if not already done)
                    if (!uploadedScanIds.contains(scanId)) {
                        String scanUuid = uploadScan(session, scanInfo, null);
                        // uploadScan throws on an empty uuid, so whenever it returns both lists
                        // grow together.
                        if (!TextUtils.isEmpty(scanUuid)) {
                            imageUuids.add(scanUuid);
                            uploadedScanIds.add(scanId);
                        }

                        // Publish progress
                        scanUpdated++;
                        onScanUploaded(scanSession, scanInfo, scanUpdated);

                        // Update state
                        updateScanState(scanSessionId, 2);
                    }
                } catch (Exception ex) {
                    // The failed event names the single scan that failed before the rethrow ends
                    // the loop.
                    postScanFailed(mTransferInfo.mScanSession, scanInfo);

                    updateScanStateAndIds(scanSessionId, 4, uploadedScanIds, imageUuids);

                    // Rethrow the exception to cancel the transfert
                    throw ex;
                }
            }

            Person currentPerson = OrmLiteUtils.queryPersonById(mTransferInfo.mPersonLocalId);
            // The prescription scan is posted only for a person who already has a server id.
            // For a person not on the server yet, the transfer fails like a scan upload, keeping the
            // uploaded ids, so a later attempt posts it without uploading the images again.
            if (currentPerson != null && !TextUtils.isEmpty(currentPerson.getId())) {
                // Upload the prescription-scan
                MedicationScanApi medScanApi = new MedicationScanApi();
                medScanApi.post(session, currentPerson, scanSessionTransfer);

                // After upload the scan, make sure to sync the prescriptions
                medScanApi = new MedicationScanApi();
                medScanApi.get(getApplicationContext(), session, SyncParameters.NO_PARAMS, currentPerson);
            } else if (currentPerson != null) {
                updateScanStateAndIds(scanSessionId, 4, scanSessionTransfer.getUploadedScanIds().get(), scanSessionTransfer.getImageUuids().get());
                throw new CareDroidException("The person has no server id yet");
            }
        }

        /**
         * Builds a LABEL_PHOTO temp file of type image/jpeg, posts the scan's cached image and
         * returns the uuid from the response. Medication scans pass null, so the response supplies
         * a new uuid; ID card scans pass their scan id.
         */
        public String uploadScan(Session session, ScanInfo scanInfo, String uuid) throws CareDroidException {
            TempUploadFile uploadFile = TempUploadFile.create(TempUploadFile.Kind.LABEL_PHOTO, "image/jpeg");

            // Set the uuid as it, in order to replace a file
            if (!TextUtils.isEmpty(uuid)) {
                uploadFile.setUuid(uuid);
            }

            // Upload the data
            ScanCache scanCache = ScanCache.get(getApplicationContext());
            File file = scanCache.getImageFile(scanInfo);
            uploadFile = TempUploadApi.post(getApplicationContext(), session, uploadFile, file);

            // A null response or a missing uuid throws, which both callers treat as a failed scan.
            if (uploadFile == null || TextUtils.isEmpty(uploadFile.getUuid())) {
                throw new CareDroidException("Failed to upload scan. File does not contain UUID");
            }

            // Get the upload file uuid, that must be present in the response of a successful upload
            uuid = uploadFile.getUuid();
            return uuid;
        }

        /**
         * State 5 makes the row ready again for the next lookup; the cancelled event is posted
         * only if a transfer is still current when this runs.
         */
        @Override
        public void onCancelled(Boolean success) {
            // The task has been cancelled. Notify it
            cancelScanSessionTransfert(mTransferInfo.mScanSession, false);
            updateScanState(mTransferInfo.mScanSession.mId, 5);
        }

        @Override
        public void onSuccess(Boolean success) {

            // After a failure, mUploadTransfertTask is kept, but it is already FINISHED. The
            // current transfer is cleared, so enqueueing the same session again is not ignored.
            // The row is left in state 4 (or its ready state if the failure came before the upload
            // started), and no further transfer is started until the next process or enqueue
            // intent.
            if (!success) {
                mCurrentSessionTransfer = null;
                postTransferFailed(mTransferInfo.mScanSession);
            } else {
                // Update the notification
                cancelScanSessionTransfert(mTransferInfo.mScanSession, true);

                mUploadTransfertTask = null;

                // See if there is another transfert to upload
                executeNextTransfer();
            }
        }
    }

    //region State

    private static boolean updateScanState(@NonNull String scanSessionId, int state) {
        // Sets the state on the session's row if one exists; a missing row is a silent no-op,
        // errors are only reported, and true is returned on every path. States written in this
        // file: 0 enqueued, 1 uploading, 2 after each scan, 3 completed, 4 failed, 5 cancelled, 7
        // files missing.
        try {
            ScanSessionTransferDao dao = (ScanSessionTransferDao) Content.get().getBaseDao(ScanSessionTransfer.class);
            ScanSessionTransfer scanSessionTransfer = getScansSessionFromSessionId(scanSessionId);
            if (scanSessionTransfer != null) {
                scanSessionTransfer.mState = state;

                dao.update(scanSessionTransfer);
            }
        } catch (Exception ex) {
            CareDroidBugReport.report("Failed to update scan state", ex);
        }
        return true;
    }

    private static boolean updateScanStateAndIds(@NonNull String scanSessionId, int state, List<String> uploadedScanIds, List<String> imageUuids) {
        // Like updateScanState, but also replaces both id lists; the ID card path passes null for
        // each to clear them.
        try {
            ScanSessionTransferDao dao = (ScanSessionTransferDao) Content.get().getBaseDao(ScanSessionTransfer.class);
            ScanSessionTransfer scanSessionTransfer = getScansSessionFromSessionId(scanSessionId);
            if (scanSessionTransfer != null) {
                scanSessionTransfer.mState = state;

                scanSessionTransfer.setUploadedScanIds(uploadedScanIds);
                scanSessionTransfer.setImageUuids(imageUuids);

                dao.update(scanSessionTransfer);
            }
        } catch (Exception ex) {
            CareDroidBugReport.report("Failed to update scan state and uploaded scan ids", ex);
        }
        return true;
    }

    /**
     * Unlike the two helpers above, this throws SQLException to the caller; it returns the first
     * row for the session id, or null when there is none.
     */
    public static ScanSessionTransfer getScansSessionFromSessionId(@NonNull String scanSessionId) throws SQLException {
        ScanSessionTransferDao dao = (ScanSessionTransferDao) Content.get().getBaseDao(ScanSessionTransfer.class);
        QueryBuilder<ScanSessionTransfer, Long> scanTransferBuilder = dao.queryBuilder();
        scanTransferBuilder.where().eq("scan_session_id", scanSessionId);
        return dao.queryForFirst(scanTransferBuilder.prepare());
    }

    @Override
    public void onSessionLogoutStarted() {
        // A logout stops the upload in progress and, if one was running, the service.
        cancelScanSessionTransfert();
    }

    @Override
    public void onSessionLogoutFinished() {

    }

    @Override
    public void onSessionLogoutFailed(CareDroidException e) {

    }

    @Override
    public void onSessionInvalidated(CareDroidException e) {

    }

    @Override
    public void onDatabaseReconciliationRequired(CareDroidException e) {

    }

    // endregion

    public void cancelScanSessionTransfert() {
        // Interrupts the tasks held by the current transfer's tracker and clears it; the row's
        // state is not written here, which is left to the upload's onCancelled.
        if (mCurrentSessionTransfer != null) {
            mCurrentSessionTransfer.mTaskTracker.cancellAllInterrupt();
            mCurrentSessionTransfer = null;
        }
        if (sIsRunning) {
            sIsRunning = false;
            stopSelf();
        }
    }

    /**
     * Does nothing when no transfer is current; isDone true also removes the foreground
     * notification before the finished event, false posts the cancelled event.
     */
    private void cancelScanSessionTransfert(ScanSession scanSession, boolean isDone) {
        if (mCurrentSessionTransfer != null) {
            if (isDone) {
                stopForeground(true);
            }

            EventProvider.BUS.post(isDone ? ScanSessionTransferEvent.finished(scanSession) : ScanSessionTransferEvent.cancelled(scanSession));
        }
    }

    public void executeNextTransfer() {
        // A task that exists but is PENDING or RUNNING blocks the start, e.g. a process intent
        // during an upload does nothing.
        boolean canStart = mUploadTransfertTask == null || mUploadTransfertTask.getStatus() == AsyncTaskCompat.Status.FINISHED;
        canStart &= mProcessReadyTransfertTask == null || mProcessReadyTransfertTask.getStatus() == AsyncTask.Status.FINISHED;

        // To avoid creating the task too soon
        if (canStart) {
            // Create a task to either resume the transfer that was stopped or get the next one
            mProcessReadyTransfertTask = new ProcessReadyTransferTask().executeOnExecutor(AsyncTaskCompat.SERIAL_EXECUTOR);
        }
    }

    /**
     * Runs on the upload thread; progress starts at 0 of 100, and startForeground with the fixed
     * id makes the service foreground for the upload.
     */
    private void onTransferStarted(ScanSession scanSession) {
        if (mCurrentSessionTransfer != null) {
            NotificationCompat.Builder builder = mCurrentNotificationBuilder;

            builder.setContentTitle(getNotificationTitle(scanSession));
            builder.setTicker(getNotificationTicker(scanSession));
            builder.setContentText(getNotificationTicker(scanSession));
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            builder.setProgress(100, 0, false);

            // Send notification (Makes a service foreground)
            startForeground(ONGOING_NOTIFICATION_ID, mCurrentNotificationBuilder.build());

            // Post started event here
            EventProvider.BUS.post(ScanSessionTransferEvent.started(scanSession));
        }
    }

    /**
     * The progress maximum is the session's scan count, so the third of five scans shows 3 of 5.
     */
    private void onScanUploaded(ScanSession scanSession, ScanInfo scanInfo, int scanTotalUploaded) {
        if (mCurrentSessionTransfer != null) {
            NotificationCompat.Builder builder = mCurrentNotificationBuilder;

            builder.setContentTitle(getNotificationTitle(scanSession));
            builder.setContentText(getNotificationTicker(scanSession));
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            builder.setProgress(scanSession.getScanInfoList().size(), scanTotalUploaded, false);

            // Send notification (Makes a service foreground)
            startForeground(ONGOING_NOTIFICATION_ID, mCurrentNotificationBuilder.build());

            // Post event progress here
            EventProvider.BUS.post(ScanSessionTransferEvent.progress(scanSession, scanInfo, scanTotalUploaded));
        }
    }

    private void postTransferFailed(ScanSession scanSession) {
        EventProvider.BUS.post(ScanSessionTransferEvent.failed(scanSession));
    }

    private void postScanFailed(ScanSession scanSession, ScanInfo scanInfo) {
        EventProvider.BUS.post(ScanSessionTransferEvent.failed(scanSession, scanInfo));
    }

    /**
     * Any type other than medication, including null, gets the insurance strings;
     * getNotificationTicker below follows the same rule.
     */
    public String getNotificationTitle(ScanSession scanSession) {
        return scanSession.mType == ScanSession.Type.MEDICATION_SCAN ? getString(R.string.meds_scan_upload_title) : getString(R.string.insurance_scan_upload_title);
    }

    public String getNotificationTicker(ScanSession scanSession) {
        return scanSession.mType == ScanSession.Type.MEDICATION_SCAN ? getString(R.string.meds_scan_upload_ticker): getString(R.string.insurance_scan_upload_ticker);
    }

    /**
     * Copies the session files of pending medication transfers from the old cache root, then
     * deletes that root. If the copy throws, the root is kept, so no file that was not copied is
     * lost.
     */
    private void migrateScanCache() {
        ScanCache scanCache = ScanCache.get(getApplicationContext());
        boolean doCacheExists = new File(scanCache.mOldRootScanCachePath).exists();
        if (doCacheExists) {
            // Log that we are going to migrate the cache
            Bugsnag.leaveBreadcrumb("Migrating scan cache");

            // Migrate the cache
            ScanCache.ScanCacheMigrator scanCacheMigrator = scanCache.getScanChacheMigrator();
            try {
                // Only sessions of pending medication transfers are copied; anything else under
                // the old root is removed with it below.
                List<ScanSessionTransfer> scanSessionTransferList = scanCacheMigrator.getPendingMedicationScans();
                if (scanSessionTransferList != null) {
                    for (ScanSessionTransfer sessionTransfer : scanSessionTransferList) {
                        String oldScanSessionPath = scanCacheMigrator.getOldScanSessionFolderPath(sessionTransfer.mScanSessionId);
                        // A session with no folder under the old root is skipped.
                        if (new File(oldScanSessionPath).exists()) {
                            scanCacheMigrator.copyScanSessionFiles(sessionTransfer.mScanSessionId);
                        }
                    }
                }
            } catch (Exception ex) {
                CareDroidBugReport.report("Failure when migrating scan cache", ex);
                // Returning here keeps the old root, so the next call retries the whole migration.
                return;
            }

            // Clear old cache
            File scanCacheRool = new File(scanCache.mOldRootScanCachePath);
            // Once the root is deleted, the exists check above fails and later calls do nothing.
            ViewGroupUtilsApi14.deleteFiles(scanCacheRool, true);
        }
    }
}
