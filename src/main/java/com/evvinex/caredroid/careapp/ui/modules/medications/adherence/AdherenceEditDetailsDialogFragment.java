/*
 * Reads a data point, its medication and a time zone from the arguments, fills the form in
 * onViewCreated, and in saveAndDismiss writes the form back into that same data point object. The
 * view fields must be set before onViewCreated runs, since it uses them straight away. Only the
 * time of day is edited; the date and zone come from the stored timestamp, or from the timestamp
 * argument when the data point has none. Saving queues a background store under
 * STORE_OPERATION_ID, tells the listener and dismisses without waiting for the store.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDecimal;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldTimePicker;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.ISODateTimeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Details of one dose: the time it was taken, the quantity and unit, and whether it was skipped.
 * "Done" stores the data point (it then syncs) and tells the {@link AdherenceEditListener}.
 */
public class AdherenceEditDetailsDialogFragment extends BaseDialogFragment {

    public static final String TAG = AdherenceEditDetailsDialogFragment.class.getCanonicalName();

    /**
     * The data point, medication and time zone arguments are required: onViewCreated uses them
     * without a check. The timestamp argument is read only for a data point without a time.
     */
    public static final String KEY_TIMESTAMP = Authorities.createKeyConst(TAG, "timestamp");
    public static final String KEY_ADHERENCE_DATA_POINT = Authorities.createKeyConst(TAG, "adherenceDataPoint");
    public static final String KEY_MEDICATION = Authorities.createKeyConst(TAG, "medication");
    public static final String KEY_TIMEZONE = Authorities.createKeyConst(TAG, "timezone");

    /**
     * Built from the class name and a fixed word, so every instance of this dialog uses the same
     * operation id.
     */
    public static final long STORE_OPERATION_ID = Authorities.createLoaderId(TAG, "store");

    /**
     * Told about the edits made in the dialog.
     */
    public interface AdherenceEditListener {

        /**
         * A data point was changed.
         *
         * @param scrollToTimeStamp the time of the bucket to show
         * @param needsCallToServer true when the adherence must be read again
         */
        void onAdherenceDetailsChanged(String scrollToTimeStamp, AdherenceDataPoint adherenceDataPoint, boolean needsCallToServer);

        /**
         * An as directed data point was created.
         */
        void onAsDirectedDatapointCreated(String scrollToTimeStamp);
    }

    public TextView mTitle;
    public TextView mSubTitle;
    public ComponentFormFieldTimePicker mTimePicker;
    public ComponentFormFieldDecimal mQuantityView;
    public ComponentFormFieldSpinner mUnitSpinner;
    public LinearLayout mCheckboxContainer;
    public CheckBox mDefaultQuantityCheckbox;
    public SwitchCompat mSkippedSwitch;
    public TextView mSkippedText;

    /**
     * Set by the caller; when it is null, saving still stores the data point but tells no one.
     */
    public AdherenceEditListener mListener;

    public AdherenceDataPoint mDataPoint;
    public Medication mMedication;
    /**
     * The dose's date and time in the argument time zone; saving keeps its date and zone and
     * replaces only the time of day.
     */
    public DateTime mDateTime;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_adherence_edit_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = getArguments();
        mDataPoint = arguments.getParcelable(KEY_ADHERENCE_DATA_POINT);
        mMedication = arguments.getParcelable(KEY_MEDICATION);
        // An id TimeZone does not recognise yields GMT.
        final TimeZone timeZone = TimeZone.getTimeZone(arguments.getString(KEY_TIMEZONE));
        final String timestamp = !TextUtils.isEmpty(mDataPoint.mTimeStamp) ? mDataPoint.mTimeStamp : arguments.getString(KEY_TIMESTAMP);
        mDateTime = DateUtils.getDateTimeFromTimestamp(timestamp, timeZone);

        mTitle.setText(mMedication.getName());
        mSubTitle.setText(mMedication.getDosage());
        mTimePicker.setLocalTime(mDateTime.toLocalTime());

        // The units offered are the ones this dose and its medication know
        final List<CharSequence> units = new ArrayList<>();
        // The data point's unit comes first and the medication's is added only when it differs.
        // Data point "mg" and medication "mg" gives ["mg"]; an empty data point unit with
        // medication "ml" gives ["ml"]. The first entry is selected, so the stored unit is
        // preferred.
        if (!TextUtils.isEmpty(mDataPoint.mUnit)) units.add(mDataPoint.mUnit);
        if (!TextUtils.isEmpty(mMedication.getDosageUnit()) && !units.contains(mMedication.getDosageUnit())) {
            units.add(mMedication.getDosageUnit());
        }
        mUnitSpinner.setItems(units);
        // With no units nothing is selected.
        if (!units.isEmpty()) mUnitSpinner.setSelection(units.get(0));

        // The default quantity is the medication's dosage quantity, offered only when it has one
        final String defaultQuantity = mMedication.getDosageQuantity();
        final boolean hasDefault = !TextUtils.isEmpty(defaultQuantity);
        mCheckboxContainer.setVisibility(hasDefault ? View.VISIBLE : View.GONE);
        // With a default of "2", a stored quantity that is empty or "2" checks the box and shows a
        // locked "2"; a stored "1" leaves the box unchecked and shows an editable "1". Without a
        // default the box is hidden and unchecked.
        final boolean usesDefault = hasDefault && (TextUtils.isEmpty(mDataPoint.mQuantity) || defaultQuantity.equals(mDataPoint.mQuantity));
        mDefaultQuantityCheckbox.setChecked(usesDefault);
        mQuantityView.setText(usesDefault ? defaultQuantity : mDataPoint.mQuantity);
        mQuantityView.setEnabled(!usesDefault);
        // Unchecking only unlocks the field; it keeps the default text until the person edits it.
        mDefaultQuantityCheckbox.setOnCheckedChangeListener((button, checked) -> {
            mQuantityView.setEnabled(!checked);
            if (checked) mQuantityView.setText(defaultQuantity);
        });

        mSkippedSwitch.setChecked(mDataPoint.isSkipped());
        mSkippedText.setText(R.string.skip);

        // The done button is looked up in the dialog's view here rather than bound to a field.
        view.findViewById(R.id.adherence_edit_done).setOnClickListener(v -> saveAndDismiss());
    }

    /**
     * Stores the edited data point and tells the listener.
     */
    public final void saveAndDismiss() {
        final LocalTime time = mTimePicker.getMLocalTime();
        // With no time picked, the loaded time stays.
        final DateTime dateTime = time != null ? mDateTime.withTime(time) : mDateTime;
        // Stored to the second, with the zone offset.
        final String timestamp = dateTime.toString(ISODateTimeFormat.dateTimeNoMillis());

        mDataPoint.mTimeStamp = timestamp;
        // The checkbox decides the quantity, not the text in the field.
        mDataPoint.mQuantity = mDefaultQuantityCheckbox.isChecked() ? mMedication.getDosageQuantity() : mQuantityView.getText();
        final String unit = mUnitSpinner.getSelectedItem();
        // A null selection leaves the stored unit as it was.
        if (unit != null) mDataPoint.mUnit = unit;
        // The dialog offers no untaken choice: any status other than skipped becomes taken on
        // save.
        mDataPoint.mStatus = mSkippedSwitch.isChecked() ? AdherenceDataPoint.Status.SKIPPED : AdherenceDataPoint.Status.TAKEN;

        // Held in a final local for the background task.
        final AdherenceDataPoint dataPoint = mDataPoint;
        Content.get().edit().perform(STORE_OPERATION_ID, () -> {
            BaseDao<AdherenceDataPoint> dao = Content.get().getSyncableDao(AdherenceDataPoint.class, true);
            dao.createOrUpdate(dataPoint);
        }, null);

        if (mListener != null) {
            // Runs right after the store is queued, without waiting for it to finish.
            mListener.onAdherenceDetailsChanged(timestamp, dataPoint, true);
        }
        dismiss();
    }
}
