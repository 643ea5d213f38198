/*
 * Runs per-frame analysis off the main thread and reports back on it. step starts a ProcessThread
 * that calls the subclass's process on the frame. CommandHandler, bound to the main looper,
 * receives started and finished messages from that thread and cancelled messages from cancel, then
 * calls finished or cancelled on the main thread. The ROI and preview sizes are copied from the
 * camera host once, at construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;

public abstract class FilterStep<RESULT> {

    // ==============================================================================================
    // CALLBACK
    // ==============================================================================================

    public interface Callback {

        Callback FALLBACK = new Callback() {
        };
    }

    public CommandHandler mAnalyzisHandler;

    public Callback mCallback = Callback.FALLBACK;

    public ProcessThread mThread;

    public BaseScanCameraHost mCameraHost;

    public int mPreviewWidth;
    public int mPreviewHeight;
    public int mRoiHeight;
    public int mRoiWidth;
    public int mRoiX;
    public int mRoiY;

    public FilterStep(BaseScanCameraHost cameraHost) {
        mCameraHost = cameraHost;
        // Plain ints are copied here, so later changes to the host's rects do not reach this step.
        Rect roi = mCameraHost.mCameraUiParameters.mPreviewFrameUiRect;
        mRoiX = roi.left;
        mRoiY = roi.top;
        mRoiWidth = roi.width();
        mRoiHeight = roi.height();
        mPreviewWidth = mCameraHost.mCameraRect.width();
        mPreviewHeight = mCameraHost.mCameraRect.height();
        mAnalyzisHandler = new CommandHandler(this);
    }

    /**
     * join waits for run to return, so any finished message from that run is queued ahead of the
     * cancelled one. Per Java semantics, interrupt only sets a flag unless the thread is blocked,
     * so process keeps running unless it checks that flag.
     */
    public synchronized void cancel() {
        try {
            mThread.interrupt();
            mThread.join();
            mAnalyzisHandler.obtainMessage(R.id.analyzis_cancelled).sendToTarget();
        } catch (Exception ignored) {
        }
    }

    public abstract RESULT process(byte[] data);

    public abstract void finished(final RESULT result);

    public abstract void cancelled();

    /**
     * Each call replaces mThread, so cancel only reaches the thread started most recently.
     */
    public synchronized void step(byte[] data) {
        mThread = new ProcessThread(data);
        mThread.start();
    }

    public static final class CommandHandler extends Handler {

        /**
         * A weak reference lets a step be collected while messages are still queued; such messages
         * are then dropped at the null check.
         */
        public WeakReference<FilterStep> mFilterStepRef;

        public CommandHandler(FilterStep filterStep) {
            super(Looper.getMainLooper());
            mFilterStepRef = new WeakReference<>(filterStep);
        }

        @Override
        public void handleMessage(Message message) {
            FilterStep step = mFilterStepRef.get();
            if (step == null) return;
            switch (message.what) {
                case R.id.analyzis_started:
                    // throw null raises a NullPointerException, so each case stops here if
                    // mCallback has been set to null.
                    if (step.mCallback == null) throw null;
                break;
                case R.id.analyzis_finished:
                    if (step.mCallback == null) throw null;
                    // The raw FilterStep type lets message.obj reach finished without a cast to
                    // RESULT.
                    step.finished(message.obj);
                break;
                case R.id.analyzis_cancelled:
                    if (step.mCallback == null) throw null;
                    step.cancelled();
                break;
            }
        }

    }

    public class ProcessThread extends Thread {

        public final byte[] mFrame;


        public ProcessThread(byte[] frame) {
            mFrame = frame;
        }

        @Override
        public void run() {
            // started is posted before processing begins, so the main thread always receives it
            // ahead of finished.
            mAnalyzisHandler.sendMessage(mAnalyzisHandler.obtainMessage(R.id.analyzis_started));
            final RESULT filterResultReceived = process(mFrame);
            mAnalyzisHandler.sendMessage(mAnalyzisHandler.obtainMessage(R.id.analyzis_finished, filterResultReceived));
        }

    }
}
