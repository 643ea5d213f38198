/*
 * Reads and writes the time zone held in the Settings table through the app's DAOs.
 * getPersonTimeZone looks up a person's stored zone by local id and falls back to the device
 * default. updateTimeZone copies the device's current zone into the signed-in person's settings
 * row, but only while the SettingsController flag asks for it.
 */
package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.utils.SettingsUtilsPartial;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;

public class SettingsUtils {

	public static TimeZone getPersonTimeZone(long personLocalId) {
        Settings settings = null;
        try {
            SettingsDao settingsDao = (SettingsDao) Content.get().getBaseDao(Settings.class);
            QueryBuilder queryBuilder = settingsDao.queryBuilder();
    	    queryBuilder.where().eq("person_local_id", personLocalId);
    	    // queryForFirst yields null when no row matches. A SQL error is reported and also
    	    // leaves settings null, so both cases fall back to the device default.
    	    settings = settingsDao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
        	CareDroidBugReport.report("Failed to fetch person settings", e);
        }
	    
	    TimeZone defaultTimeZone = TimeZone.getDefault();
	    // TimeZone.getTimeZone returns GMT for an id it does not recognise, so a bad stored value
	    // yields GMT rather than the device default.
	    return settings!=null ? TimeZone.getTimeZone(settings.getTimeZone()) : defaultTimeZone;
	}

    public static void updateTimeZone() {
        try {
            if(!SettingsController.getInstance().shouldUpdateTimezone()) {
                return;
            }

            // The flag is cleared before the update, so a failure below is reported but not
            // retried until something sets the flag again.
            SettingsController.getInstance().setUpdateTimezone(false);

            String timeZoneId = TimeZone.getDefault().getID();
            String personId = SessionController.getInstance().getPersonId();

            SettingsDao settingsDao = (SettingsDao) Content.get().getSyncableDao(Settings.class, false);
            // Get my settings
            List<Settings> mySettings = settingsDao.queryBuilder().where().eq("person_id", personId).query();

            // Only a single matching row is updated; zero or several rows for the person leave the
            // settings untouched.
            if (mySettings!=null && mySettings.size()==1) {
                Settings mySetting = mySettings.get(0);
                timeZoneId = SettingsUtilsPartial.getCorrectedTimeZone(timeZoneId);
                // The device zone id is corrected before the comparison, and the row is written
                // only when the corrected id differs from the stored one.
                if (!TextUtils.equals(timeZoneId, mySetting.getTimeZone())) {
                    mySetting.setTimeZone(timeZoneId);
                    settingsDao.update(mySetting);
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to update timezone", e);
        }
    }
}
