package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Model abstraction for the barcode data obtained from scanning the driver's license of the beloveds
 */
public class BelovedsDriversLicenseBarcodes extends HashMap<Long, DriversLicenseBarcode> {

    // region Public Static Methods

    /**
     * Deserializes the beloveds driver's license data from its JSON string
     *
     * @return {@link BelovedsDriversLicenseBarcodes}, empty if nothing could be read
     */
    public static BelovedsDriversLicenseBarcodes deserialize(String dataToDeserialize) {
        // The map is keyed by Long ids, and each entry is one scanned license barcode.
        BelovedsDriversLicenseBarcodes data = GsonFactory
                .getCacheFactory()
                .fromJson(dataToDeserialize, BelovedsDriversLicenseBarcodes.class);
        data = Primitives.wrap(BelovedsDriversLicenseBarcodes.class).cast(data);
        // A null parse result, such as from null input, becomes an empty map, so callers never get
        // null.
        return data == null ? new BelovedsDriversLicenseBarcodes() : data;
    }

    public static Type getType() {
        // The explicit generic type keeps the Long keys and DriversLicenseBarcode values typed
        // during JSON conversion.
        return new TypeToken<HashMap<Long, DriversLicenseBarcode>>() {
        }.getType();
    }

    // endregion Public Static Methods

    // region Public Methods

    /**
     * Serializes the beloveds dl data to a JSON string.
     *
     * @return String representation of it
     */
    public String serialize() {
        // This serializes with the same generic map type that getType() describes.
        return GsonFactory
                .getCacheFactory()
                .toJson(this, getType());
    }

    // endregion Public Methods

}
