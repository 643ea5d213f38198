/*
 * Loads, for one person, the adherence events, their linked data points, the new unsynced data
 * points and the medications that cover the whole weeks spanning a month. The constructor works
 * out the UTC timestamp range once. Each call to run() clears the three result lists and refills
 * them, so callers should read them only after run returns. Data points come from two queries,
 * first by the ids linked from events and then by the is_new flag within the range, and they are
 * stored in that order.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.dao.AdherenceEventDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.ListProcessor;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class AdherenceLoader implements RunnableExt {

	public final String mFromTimestamp;
	public final String mToTimestamp;

	public final Content mContent;
	public final long mPersonLocalId;
	public final AdherenceEventDao mAdherenceEventDao;
	public final AdherenceDataPointDao mAdherenceDataPointDao;
	public final MedicationDao mMedicationsDao;

	public final List<AdherenceEvent> mAdherenceEvents = new ArrayList<>();
	public final List<AdherenceDataPoint> mAdherenceDataPoints = new ArrayList<>();
	public final List<Medication> mMedications = new ArrayList<>();
	public DateTime mDate;

	public AdherenceLoader(Content content, long personLocalId, DateTime date) {
		mContent = content;
		mPersonLocalId = personLocalId;
		mDate = date;
		mAdherenceEventDao = (AdherenceEventDao) content.getBaseDao(AdherenceEvent.class);
		mAdherenceDataPointDao = (AdherenceDataPointDao) mContent.getBaseDao(AdherenceDataPoint.class);
		mMedicationsDao = (MedicationDao) mContent.getBaseDao(Medication.class);

		// Both bounds are written in this one UTC format without milliseconds, and the queries
		// compare them against time_stamp with ge and lt.
		DateTimeFormatter fmt = ISODateTimeFormat.dateTimeNoMillis();

		// first of the DateTime's month
		DateTime from = DateUtils.getFirstDayOfMonth(mDate);
		// then the first day of that week
		from = DateUtils.getFirstDateOfWeek(from);
		// then midnight
		from = from.withTimeAtStartOfDay();
		// then convert to UTC
		from = from.toDateTime(DateTimeZone.UTC);
		// The start is midnight on the first day of the week that contains the 1st of the month,
		// so leading days from the previous month are included.
		mFromTimestamp = from.toString(fmt);

		// last day of the DateTime's month
		DateTime to = DateUtils.getLastDayOfMonth(mDate);

		// then the first day of that week
		to = DateUtils.getFirstDateOfWeek(to);

		// add a week
		to = to.withFieldAdded(DurationFieldType.weeks(), 1);

		// then midnight
		to = to.withTimeAtStartOfDay();
		// then convert to UTC
		to = to.toDateTime(DateTimeZone.UTC);
		// The end is exclusive: it is midnight at the start of the week after the one containing
		// the month's last day, so the range covers whole weeks only.
		mToTimestamp = to.toString(fmt);
	}

	@Override
	public void run() throws SQLException {
		// The lists are cleared first so that running again replaces the results instead of adding
		// duplicates.
		mAdherenceEvents.clear();
		mAdherenceDataPoints.clear();
		mMedications.clear();

		{
			List<AdherenceEvent> events = mAdherenceEventDao.queryBuilder().where()
					.eq("person_local_id", mPersonLocalId)
					.and()
					.eq("is_deleted", false)
					.and()
					.ge("time_stamp", mFromTimestamp)
					.and()
					.lt("time_stamp", mToTimestamp)
					.query();

			if (events != null) {
				mAdherenceEvents.addAll(events);
			}
		}

		List<SelectArg> adherenceDataPointIds = new ArrayList<>();
		// Ids come from each event's links, in event order; duplicate ids are not removed.
		for (AdherenceEvent adherenceEvent : new ArrayList<>(mAdherenceEvents)) {
			for (String id : adherenceEvent.getLinks().mAdherenceDataPoints) {
				// Null and empty ids are skipped because they cannot match a stored point.
				if (!TextUtils.isEmpty(id)) {
					adherenceDataPointIds.add(new SelectArg(id));
				}
			}
		}

		if (!adherenceDataPointIds.isEmpty()) {
			// The ids are split into slices so that no IN clause binds more than 999 parameters,
			// which is SQLite's default limit. For example, 2500 ids run as three queries of 999,
			// 999 and 502. Results are sorted by medication_name only within each slice.
			ListProcessor.on(adherenceDataPointIds).slices(999, collection -> {
				try {
					List<AdherenceDataPoint> dataPoints = mAdherenceDataPointDao.queryBuilder()
																				.orderBy("medication_name", true)
																				.where()
																				.eq("person_local_id",
																					mPersonLocalId)
																				.and()
																				.eq("is_deleted", false)
																				.and()
																				.in("id", collection)
																				.query();
					if (dataPoints != null) {
						mAdherenceDataPoints.addAll(dataPoints);
					}
				} catch (SQLException e) {
					// The lambda cannot throw the checked SQLException, so the exception is
					// wrapped and the whole run fails.
					throw new IllegalStateException("Failed to retrieve adherence datapoint slice", e);
				}
			});
		}

		{
			// New points may not be linked from any event yet, so they are found by their own
			// timestamp within the same range.
			List<AdherenceDataPoint> newDataPoints = mAdherenceDataPointDao.queryBuilder()
																		   .orderBy("medication_name", true)
																		   .where()
																		   .eq("person_local_id", mPersonLocalId)
																		   .and()
																		   .eq("is_deleted", false)
																		   .and()
																		   .eq("is_new", true)
																		   .and()
																		   .ge("time_stamp",
																			   mFromTimestamp)
																		   .and()
																		   .lt("time_stamp", mToTimestamp)
																		   .query();
			if (newDataPoints != null) {
				mAdherenceDataPoints.addAll(newDataPoints);
			}
		}

		{
			// Medications are not limited by date; only rows with a non-null id are loaded.
			List<Medication> medications = mMedicationsDao.queryBuilder()
														  .where()
														  .eq("person_local_id", mPersonLocalId)
														  .and()
														  .eq("is_deleted", false)
														  .and()
														  .isNotNull("id")
														  .query();
			if (medications != null) {
				mMedications.addAll(medications);
			}
		}
	}
}
