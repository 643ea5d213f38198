/*
 * Configures a single back camera for scanning and reports camera, focus, shake and light state as
 * events on EventProvider.BUS. adjustPreviewParameters picks the preview size, the picture size
 * (with device-profile and subclass overrides) and the NV21 buffer size. It then restores a saved
 * copy of the parameters if the subclass adjustments throw. When manual auto-focus is on,
 * startAutoFocus, onAutoFocus and AutoFocusTask form a loop that refocuses every mFocusInterval ms
 * until stopAutoFocus or destroy breaks it. The constructor registers light and accelerometer
 * listeners, and destroy must be called to unregister them.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.CameraServiceEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerConstants;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.SimpleCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.AmbientLightEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.FocusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.ShakeEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Camera host for scanning screens: picks preview and picture sizes, drives manual auto-focus
 * and reports shake and ambient light events.
 */
@SuppressWarnings("deprecation")
public abstract class BaseScanCameraHost extends SimpleCameraHost
        implements SensorEventListener {

    public static final String TAG = BaseScanCameraHost.class.getSimpleName();

    /**
     * Static, so one lock is shared by every instance; it guards the manual focus state:
     * mFocusing, mOutstandingTask and mCameraViewWeakRef.
     */
    public static final Object sAutoFocusLock = new Object();
    /**
     * Static lock held for the whole of each onSensorChanged call, so the shake counters are never
     * updated by two events at once.
     */
    public static final Object sSensorsLock = new Object();

    /**
     * Delay before the next manual auto-focus attempt.
     */
    private static final long AUTO_FOCUS_INTERVAL = 3500L;

    /**
     * Focus modes that need explicit auto-focus calls.
     */
    public static final Collection<String> FOCUS_MODES_CALLING_AF;

    static {
        // autoFocusAvailable checks the current focus mode against this set; only auto and macro
        // modes turn manual auto-focus on by themselves.
        FOCUS_MODES_CALLING_AF = new ArrayList<>(2);
        FOCUS_MODES_CALLING_AF.add(Parameters.FOCUS_MODE_AUTO);
        FOCUS_MODES_CALLING_AF.add(Parameters.FOCUS_MODE_MACRO);
    }

    public final CameraUiParameters mCameraUiParameters;

    public Context mContext;
    public final DisplayMetrics mMetrics;
    public ScanSessionManager mScanSessionManager;

    /**
     * Last requested preview size.
     */
    public final Rect mCameraRect;
    /**
     * Full screen size.
     */
    public final Rect mScreenRect;
    /**
     * Chosen picture size.
     */
    public final Rect mPictureSize;

    public int mPreviewFormat;
    public int mPreviewBufferSize;

    /**
     * Camera view that the next AutoFocusTask focuses; startAutoFocus replaces it on every call
     * and stopAutoFocus clears it.
     */
    public WeakReference<CameraView> mCameraViewWeakRef;
    /**
     * Set just before camera.autoFocus is called and cleared in onAutoFocus or on failure; while
     * true, startAutoFocus issues no further request.
     */
    public boolean mFocusing;
    /**
     * Whether auto-focus is triggered manually on an interval.
     */
    public boolean mManualAutoFocus;

    /**
     * At most one pending AutoFocusTask; null means none is scheduled, which autoFocusAgainLater
     * requires before it schedules one.
     */
    public AsyncTaskCompat<?, ?, ?> mOutstandingTask;

    public SensorManager mSensorManager;
    public Sensor mLightSensor;

    /**
     * Time and axis values of the last accelerometer sample that passed the 100 ms gate; the axes
     * start at -1.
     */
    public long mLastTime;
    public float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;

    public Sensor mAccelerometerSensor;
    /**
     * Strong movements counted since the last posted shake; reset after 500 ms without one.
     */
    public int mShakeCount = 0;
    public long mLastShake;
    public long mLastForce;
    /**
     * Delay in ms that AutoFocusTask sleeps before refocusing; set to AUTO_FOCUS_INTERVAL, 3500
     * ms, in the constructor.
     */
    public long mFocusInterval;

    public Parameters mParameters;

    public BaseScanCameraHost(Context context, ScanSessionManager scanSessionManager) {
        super(context);
        // Only the application context is kept, while the passed context is used just for the
        // system service lookup.
        mContext = context.getApplicationContext();
        mScanSessionManager = scanSessionManager;

        mMetrics = UiUtils.getRealDisplayMetrics(mContext);
        mFocusInterval = AUTO_FOCUS_INTERVAL;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        mCameraRect = new Rect();
        // Full screen size from the real display metrics; it is the target used when the best
        // preview size is computed.
        mScreenRect = new Rect(0, 0, mMetrics.widthPixels, mMetrics.heightPixels);
        mPictureSize = new Rect();
        mCameraUiParameters = new CameraUiParameters();

        // Listeners are registered as soon as the host exists. A device without a given sensor
        // gets a null here and never sees events of that type.
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (mLightSensor != null) {
            mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mAccelerometerSensor != null) {
            mSensorManager.registerListener(this, mAccelerometerSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * @return true to use the front facing camera; always false here
     */
    @Override
    public boolean useFrontFacingCamera() {
        return false;
    }

    /**
     * Picks the preview and picture sizes, lets subclasses adjust the parameters and sets the
     * NV21 preview format.
     *
     * @param parameters - Parameters to adjust
     * @return the applied parameters
     */
    @Override
    public Parameters adjustPreviewParameters(Parameters parameters) {
        // Snapshot of the incoming parameters taken before any change, so the catch block below
        // can roll back what the subclass adjustments did.
        String parametersFlattened = parameters == null ? null : parameters.flatten();
        // Fills mCameraRect in place from the supported preview sizes and the screen rect.
        ScanCameraHostUtils.computeBestPreviewSizeValue(parameters, mScreenRect, mCameraRect, false);

        CZDeviceProfile profile = CZDeviceProfile.getInstance(mContext);
        if (profile != null && profile.forcedPreviewSize) {
            mCameraRect.set(0, 0, profile.forcedPreviewWidth, profile.forcedPreviewHeight);
        } else {
            // The subclass edits a copy, and the copy replaces mCameraRect only if
            // overrideRecommendedPreviewSize returns true.
            final Rect optimumPreviewSize = new Rect(mCameraRect);
            if (overrideRecommendedPreviewSize(parameters, optimumPreviewSize)) {
                mCameraRect.set(optimumPreviewSize);
            }
        }

        parameters.setPreviewSize(mCameraRect.width(), mCameraRect.height());

        if (profile != null && profile.forcedPictureSize) {
            mPictureSize.set(0, 0, profile.forcedPictureWidth, profile.forcedPictureHeight);
        } else {
            //
            // pick the largest supported picture size of at least 480x320 pixels
            // and at most 1600 pixels per side
            //
            final int minPixelCount = 480 * 320;
            final int maxSideSize = 1600;
            final List<Size> pictureSizes = parameters.getSupportedPictureSizes();
            if (pictureSizes != null) {
                // Sorting and removing work on a copy, so the list held by the parameters is not
                // changed.
                final List<Size> rescaledPictureSizes = new ArrayList<>(pictureSizes);
                Collections.sort(rescaledPictureSizes,
                        new ScanCameraHostUtils.CameraDescendingComparator());
                boolean isSuitable = false;
                // The first remaining size within both limits wins. For example, 2048x1536 is
                // dropped for a side over 1600, then 1600x1200 is taken; 320x240 would be dropped
                // for having fewer than 153600 pixels.
                for (final Iterator<Size> iterator = rescaledPictureSizes.iterator(); iterator.hasNext(); ) {
                    final Size size = iterator.next();
                    final int s = size.width * size.height;
                    if (s < minPixelCount) {
                        iterator.remove();
                    } else if (size.width > maxSideSize || size.height > maxSideSize) {
                        iterator.remove();
                    } else {
                        mPictureSize.set(0, 0, size.width, size.height);
                        isSuitable = true;
                        break;
                    }
                }
                // When no size fits, the picture size falls back to the preview size that is
                // currently set.
                if (!isSuitable) {
                    final Camera.Size previewSize = parameters.getPreviewSize();
                    mPictureSize.set(0, 0, previewSize.width, previewSize.height);
                }
            } else {
                final Camera.Size previewSize = parameters.getPreviewSize();
                mPictureSize.set(0, 0, previewSize.width, previewSize.height);
            }
        }

        // UI parameters are adjusted first. mParameters is only set after ajustCameraParameters
        // returns normally.
        ajustCameraUiParameters(mCameraUiParameters);
        try {
            ajustCameraParameters(parameters);

            mParameters = parameters;
        } catch (final RuntimeException e) {
            if (parametersFlattened != null) {
                try {
                    // Safe mode: restore the snapshot and reapply just the chosen preview size. If
                    // even that throws, device stats are attached to the report and then removed.
                    parameters.unflatten(parametersFlattened);
                    parameters.setPreviewSize(mCameraRect.width(), mCameraRect.height());
                    mParameters = parameters;
                } catch (final RuntimeException s) {
                    final String stats = ScanCameraHostUtils.collectStats(parameters);
                    CareDroidBugReport.addCrashExtraData("device_info", stats);
                    CareDroidBugReport.report("Camera rejected even safe-mode parameters! No configuration", s);
                    CareDroidBugReport.removeCrashExtraData("device_info");
                }
            }
        }

        // Null here when neither attempt has succeeded in this call or in any earlier one. A
        // failed call after an earlier success keeps the earlier parameters.
        if (mParameters != null) {
            mPreviewFormat = ImageFormat.NV21;
            mParameters.setPreviewFormat(mPreviewFormat);

            // NV21 uses 12 bits per pixel, so 1.5 bytes; a 1280x720 preview therefore needs
            // 1280*720*1.5 = 1382400 bytes per buffer.
            float bytesPerPixel = ImageFormat.getBitsPerPixel(mPreviewFormat) / 8f;
            mPreviewBufferSize = (int) (mCameraRect.width() * mCameraRect.height() * bytesPerPixel);
        } else {
            ScanCameraHostUtils.collectStats(mParameters);
            final String stats = ScanCameraHostUtils.collectStats(parameters);
            CareDroidBugReport.addCrashExtraData("device_info", stats);
            CareDroidBugReport.report(new Exception("No camera configuration at all!"));
            CareDroidBugReport.removeCrashExtraData("device_info");
        }

        return mParameters;
    }

    /**
     * Notified when autofocus is available; picks manual auto-focus and reports the host as ready.
     */
    @Override
    public void autoFocusAvailable() {
        final String focusMode = mParameters.getFocusMode();
        // Manual auto-focus is on when continuous focus is disabled, or when AUTO_FOCUS is set and
        // the current mode is auto or macro. Either way the ready event is posted afterwards.
        mManualAutoFocus = !ScannerConstants.ENABLE_CONTINUOUS_FOCUS;
        if (ScannerConstants.AUTO_FOCUS && FOCUS_MODES_CALLING_AF.contains(focusMode)) {
            mManualAutoFocus = true;
        }
        StatusEvent readyEvent = StatusEvent.ready(this);
        EventProvider.BUS.post(readyEvent);
    }

    @Override
    public void autoFocusUnavailable() {
        StatusEvent shutdownEvent = StatusEvent.shutdown(this);
        EventProvider.BUS.post(shutdownEvent);
    }

    @Override
    public void onCameraFail(CameraHost.FailureReason reason) {
        super.onCameraFail(reason);
        // Each known failure reason becomes its own camera service event; any other reason is
        // handled only by the super call.
        if (reason == CameraHost.FailureReason.UNKNOWN) {
            EventProvider.BUS.post(CameraServiceEvent.cameraBusy(new Exception("Error to initialize camera. Busy")));
        } else if (reason == CameraHost.FailureReason.NO_CAMERAS_REPORTED) {
            EventProvider.BUS.post(CameraServiceEvent.cameraNotAvailable());
        } else if (reason == CameraHost.FailureReason.START_PREVIEW_FAILED) {
            EventProvider.BUS.post(CameraServiceEvent.cameraStartPreviewFailed(null));
        }
    }

    /**
     * Triggers an auto-focus on the given camera view when manual auto-focus is on; the result
     * comes back in onAutoFocus().
     *
     * @param cameraView the active camera view
     */
    public void startAutoFocus(CameraView cameraView) {
        synchronized (sAutoFocusLock) {
            if (!mManualAutoFocus) {
                return;
            }
            mCameraViewWeakRef = new WeakReference<>(cameraView);
            // The pending task is cleared so that the next onAutoFocus can schedule a new one; the
            // task that calls this method is already finishing its run.
            mOutstandingTask = null;
            if (!mFocusing) {
                mFocusing = true;
                try {
                    if (mCameraViewWeakRef.get() == null) {
                        return;
                    }
                    CameraView camera = mCameraViewWeakRef.get();
                    if (camera.inPreview) {
                        // The CameraView is passed as the focus callback. If the view is not in
                        // preview, no request is made.
                        camera.camera.autoFocus(camera);
                    }
                } catch (final RuntimeException e) {
                    // autoFocus threw, so the flag is reset and a retry is scheduled after the
                    // usual interval.
                    mFocusing = false;
                    autoFocusAgainLater();
                }
            }
        }
    }

    /**
     * Stops auto-focus.
     *
     * @param cameraView the current camera view
     */
    public void stopAutoFocus(CameraView cameraView) {
        synchronized (sAutoFocusLock) {
            // Does nothing when manual auto-focus is off or startAutoFocus has never run.
            if (!mManualAutoFocus || mCameraViewWeakRef == null)
                return;

            // Clearing the reference makes a sleeping AutoFocusTask find no view when it wakes,
            // which ends the focus loop.
            mCameraViewWeakRef.clear();
            mFocusing = false;
            cancelAutoFocusTask();
            if (cameraView != null) {
                cancelAutoFocus(cameraView);
            }
        }
    }

    /**
     * Posts the focus result and schedules the next manual auto-focus.
     *
     * @param success <code>true</code> if the autofocus was successful
     * @param camera  the camera triggering focus
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        EventProvider.BUS.post(FocusEvent.isFocused(success));
        // With manual auto-focus, each result, success or not, frees the flag and schedules the
        // next attempt.
        if (mManualAutoFocus) {
            mFocusing = false;
            autoFocusAgainLater();
        }
    }

    /**
     * Schedules another auto-focus attempt unless one is already pending.
     */
    public final void autoFocusAgainLater() {
        synchronized (sAutoFocusLock) {
            if (mOutstandingTask == null) {
                AutoFocusTask task = new AutoFocusTask();
                try {
                    task.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR_2);
                    // Stored only once the executor has accepted the task; on rejection the field
                    // stays null, so a later call can try again.
                    mOutstandingTask = task;
                } catch (final RejectedExecutionException ignore) {
                }
            }
        }
    }

    /**
     * Cancels outstanding auto-focus request.
     */
    public final void cancelAutoFocusTask() {
        synchronized (sAutoFocusLock) {
            if (mOutstandingTask != null) {
                // An unfinished task is cancelled. The field is cleared in both cases so that
                // autoFocusAgainLater can schedule anew.
                if (mOutstandingTask.mStatus != AsyncTaskCompat.Status.FINISHED) {
                    mOutstandingTask.cancel(true);
                }
                mOutstandingTask = null;
            }
        }
    }

    /**
     * Cancels any in-progress auto-focus attempt.
     *
     * @param cameraView is the camera
     */
    private void cancelAutoFocus(CameraView cameraView) {
        try {
            // Errors from the camera while cancelling are ignored, so stopAutoFocus always
            // finishes.
            cameraView.camera.cancelAutoFocus();
        } catch (final RuntimeException ignore) {
        }
    }

    /**
     * Lets subclasses replace the computed preview size.
     *
     * @param parameters         - supplied camera parameters
     * @param optimumPreviewSize - computed preview size, changed in place
     * @return true to use the changed size; false to keep the computed one
     */
    public abstract boolean overrideRecommendedPreviewSize(Parameters parameters, Rect optimumPreviewSize);

    /**
     * Adjust {@link com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost.CameraUiParameters} accordingly.
     */
    public abstract void ajustCameraUiParameters(CameraUiParameters cameraUiParameters);

    /**
     * Adjust the given camera parameters to our needs.
     *
     * @param cameraParameters - supplied camera parameters
     */
    public abstract void ajustCameraParameters(Parameters cameraParameters);

    /**
     * Stops auto-focus and releases the sensors.
     */
    public void destroy() {
        if (mCameraViewWeakRef != null && mCameraViewWeakRef.get() != null) {
            stopAutoFocus(mCameraViewWeakRef.get());
        }
        System.gc();
        // Each sensor field is nulled after it is unregistered, so a second destroy call skips the
        // unregistering.
        if (mLightSensor != null) {
            mSensorManager.unregisterListener(this, mLightSensor);
            mLightSensor = null;
        }
        if (mAccelerometerSensor != null) {
            mSensorManager.unregisterListener(this, mAccelerometerSensor);
            mAccelerometerSensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // synchronize sensor events
        synchronized (sSensorsLock) {
            if (event.sensor == mAccelerometerSensor) {
                long now = System.currentTimeMillis();

                // If no strong movement has been seen for 500 ms, earlier movements no longer
                // count toward a shake.
                if ((now - mLastForce) > 500) {
                    mShakeCount = 0;
                }

                // Samples less than 100 ms after the last accepted one are ignored. The first
                // sample compares against a time of 0 and axes of -1.
                if ((now - mLastTime) > 100) {
                    long diff = now - mLastTime;
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    // The change in the sum of the axes per ms, scaled by 10000. For example, a
                    // sum going from 9.8 to 15.8 over 120 ms gives 6/120*10000 = 500, which is
                    // above 200 and so a strong movement.
                    float speed = Math.abs(x + y + z - mLastX - mLastY - mLastZ) / diff * 10000;

                    if (speed > 200) {
                        mShakeCount++;
                        // Post to bus when at least 2 shakes and more than 1 sec. after the last posted shake

                        if (mShakeCount >= 2 && (now - mLastShake) > 1000) {
                            mLastShake = now;
                            mShakeCount = 0;
                            EventProvider.BUS.post(ShakeEvent.shakeEvent(speed));
                        }
                        mLastForce = now;
                    } else {
                        // Every accepted sample below the threshold posts a not-shaking event
                        // carrying its speed.
                        EventProvider.BUS.post(ShakeEvent.notShaking(speed));
                    }

                    mLastTime = now;
                    mLastX = x;
                    mLastY = y;
                    mLastZ = z;
                }

            } else if (event.sensor == mLightSensor) {
                // ambient light level in lux
                EventProvider.BUS.post(AmbientLightEvent.ambientLightChanged(event.values[0]));
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public final class AutoFocusTask extends AsyncTaskCompat<Object, Object, Object> {

        @Override
        public Object doInBackground(Object... params) {
            PlatformUtils.sleepQuietly(mFocusInterval);
            // After the sleep, the weak reference is read again. If stopAutoFocus has cleared it
            // or the view is gone, no new focus attempt starts.
            if (mCameraViewWeakRef.get() != null) {
                startAutoFocus(mCameraViewWeakRef.get());
            }
            return null;
        }

    }

    /**
     * Empty rectangles created once per host, which the subclass fills in ajustCameraUiParameters
     * during each adjustPreviewParameters call.
     */
    public static final class CameraUiParameters {
        public final Rect mPictureSizeUiRect;
        public final Rect mPreviewFrameRect;
        public final Rect mLandscapeCropFramingRect;
        public final Rect mPortraitCropFramingRect;
        public final Rect mPreviewFrameUiRect;

        public CameraUiParameters() {
            mPictureSizeUiRect = new Rect();
            mPreviewFrameRect = new Rect();
            mLandscapeCropFramingRect = new Rect();
            mPortraitCropFramingRect = new Rect();
            mPreviewFrameUiRect = new Rect();
        }
    }

}
