/*
 * Gson fills Response from the settings key, and getSettings hands back the field as read, with no
 * default object built for an absent key.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.Settings;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the server's answer to the user's settings call, the same {"settings": {...}} shape the
 * client sends.
 */
public final class SettingsContract {

    public static class Response {

        @SerializedName("settings")
        public Settings mSettings;

        /**
         * Null when the answer holds no settings.
         */
        public Settings getSettings() {
            return mSettings;
        }
    }
}
