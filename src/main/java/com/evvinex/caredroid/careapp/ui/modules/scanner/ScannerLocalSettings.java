/*
 * Module-scoped local settings that also build storage keys for OCR card metadata, one per person,
 * field key and card side.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;

public class ScannerLocalSettings extends ModuleLocalSettings {

    public ScannerLocalSettings(Context context, String moduleName) {
        super(context, moduleName);
    }

    /**
     * For person 42, key "memberId" and a side constant S, this yields
     * "insuranceCardMetadata_42_memberId_S". The side must not be null, since name() is called on
     * it.
     */
    public final String buildOcrCardMetadataKey(long personId, String key, CardScanInfo.Side side){
        return String.format("insuranceCardMetadata_%d_%s_%s", personId, key, side.name());
    }
}
