/*
 * Holds the list of choices for an enumerated value, backed by the array given to setTypes.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import com.evvinex.caredroid.careapp.model.DataType;

import java.util.Arrays;
import java.util.List;

public class EnumDataType extends DataType {

    public List<String> mTypes;

    public List<String> getTypes() {
        return mTypes;
    }

    /**
     * Only one call is allowed; a second call throws IllegalStateException.
     */
    public void setTypes(String[] types) {
        if (mTypes != null) {
            throw new IllegalStateException("Enum types are already defined!");
        }
        mTypes = Arrays.asList(types);
    }
}
