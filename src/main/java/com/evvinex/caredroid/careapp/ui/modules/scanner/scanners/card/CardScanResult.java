/*
 * A plain holder with no logic; all three fields are null until the saving code fills them.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

/**
 * What saving one card frame gave: the frame, the scan it was stored as, or the error that
 * stopped it.
 */
public class CardScanResult {

    public byte[] mCurrentFrame;
    public CardScanInfo mScanInfo;
    public Exception mError;
}
