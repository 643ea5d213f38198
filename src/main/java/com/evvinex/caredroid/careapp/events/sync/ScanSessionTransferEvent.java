/*
 * Reports the upload of one scan session as a state value: each factory picks one of the STATE
 * constants, and only the progress factory and the two-argument failed overload fill in a scan. A
 * reader should switch on mState and read mProgress and mScanInfo only for the states that set
 * them. Unlike the sync events it carries no exception, so a failure names the scan but not its
 * cause.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;

/**
 * State of the upload of a scan session by the ScanSessionTransferService.
 */
public class ScanSessionTransferEvent {
    /**
     * Plain int codes rather than an enum, so toString prints the number, not a name.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_CANCELLED = 4;
    public static final int STATE_FAILED = 5;
    public static final int STATE_NO_NETWORK = 6;

    public final ScanSession mScanSession;
    public final int mState;
    /** The number of scans uploaded so far. */
    public final int mProgress;
    /** The scan concerned, for a progress or a failed scan. */
    public final ScanInfo mScanInfo;

    public ScanSessionTransferEvent(ScanSession scanSession, int state, int progress, ScanInfo scanInfo) {
        mScanSession = scanSession;
        mState = state;
        mProgress = progress;
        mScanInfo = scanInfo;
    }

    public static ScanSessionTransferEvent ready(ScanSession scanSession) {
        return new ScanSessionTransferEvent(scanSession, STATE_READY, 0, null);
    }

    public static ScanSessionTransferEvent started(ScanSession scanSession) {
        return new ScanSessionTransferEvent(scanSession, STATE_STARTED, 0, null);
    }

    /**
     * The count is the caller's running total of uploaded scans, not a percentage; for example, 3
     * scans done out of 10 gives mProgress 3.
     */
    public static ScanSessionTransferEvent progress(ScanSession scanSession, ScanInfo scanInfo, int scanTotalUploaded) {
        return new ScanSessionTransferEvent(scanSession, STATE_PROGRESS, scanTotalUploaded, scanInfo);
    }

    public static ScanSessionTransferEvent finished(ScanSession scanSession) {
        return new ScanSessionTransferEvent(scanSession, STATE_FINISHED, 0, null);
    }

    public static ScanSessionTransferEvent cancelled(ScanSession scanSession) {
        return new ScanSessionTransferEvent(scanSession, STATE_CANCELLED, 0, null);
    }

    public static ScanSessionTransferEvent failed(ScanSession scanSession) {
        return new ScanSessionTransferEvent(scanSession, STATE_FAILED, 0, null);
    }

    /**
     * Names the scan that failed; the one-argument overload reports a session failure with no scan
     * attached.
     */
    public static ScanSessionTransferEvent failed(ScanSession scanSession, ScanInfo scanInfo) {
        return new ScanSessionTransferEvent(scanSession, STATE_FAILED, 0, scanInfo);
    }

    public static ScanSessionTransferEvent noNetwork(ScanSession scanSession) {
        return new ScanSessionTransferEvent(scanSession, STATE_NO_NETWORK, 0, null);
    }

    @Override
    public String toString() {
        // mScanInfo is left out of the text.
        return "ScanSessionTransferEvent{mState=" + mState + ", mProgress=" + mProgress + ", mScanSession=" + mScanSession + '}';
    }
}
