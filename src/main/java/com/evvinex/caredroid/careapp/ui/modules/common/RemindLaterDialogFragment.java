/*
 * Dialog that asks the user for a reminder time and reports the choice through a Callback. The
 * title, message and button texts and the starting time are read from the fragment arguments in
 * onCreateDialog. The message is formatted with the chosen time, and that time is shown as a
 * clickable link. Clicking the link opens a time picker, and onTimeSet writes the picked time back
 * and refreshes the message. The button passes the time to mListener and closes the dialog;
 * cancelling reports a dismissal instead.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.components.ComponentTimePickerDialog;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import org.joda.time.LocalTime;

public class RemindLaterDialogFragment extends PatchedDialogFragment implements ComponentSpannableTextView.ClickifyListener, ComponentTimePickerDialog.OnTimeSetListener {
    public static final String TAG = RemindLaterDialogFragment.class.getCanonicalName();

    /**
     * 20:00:00.000, taken from a LocalTime of the moment the class loads with every smaller unit
     * replaced.
     */
    public static final LocalTime DEFAULT_TIME_8PM = new LocalTime().withHourOfDay(20).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);

    private static final String FRAGMENT_TAG_TIME_PICKER = Authorities.createKeyConst(TAG, "fragmentTagTimePicker");
    public static final String KEY_TITLE_RES_ID = Authorities.createKeyConst(TAG, "titleResId");
    public static final String KEY_MESSAGE_RES_ID = Authorities.createKeyConst(TAG, "messageResId");
    public static final String KEY_CTA_RES_ID = Authorities.createKeyConst(TAG, "ctaResId");
    /**
     * Keys under which the caller puts the dialog's arguments; onCreateDialog reads them back.
     */
    public static final String KEY_DEFAULT_REMIND_ME_AT_TIME = Authorities.createKeyConst(TAG, "defaultRemindMeAtTime");

    @BindView(R.id.dialog_fragment_remind_me_later_title) public TextView mTitleView;
    @BindView(R.id.dialog_fragment_remind_me_later_message) public ComponentSpannableTextView mMessageView;
    @BindView(R.id.dialog_fragment_remind_me_later_cta) public TextView mCtaView;

    public Unbinder mUnbinder;
    public int mMessageResId;
    public LocalTime mRemindMeAtTime;
    /**
     * A no-op callback by default, so the calls to it never need a null check.
     */
    public Callback mListener = Callback.FALLBACK;
    public ComponentTimePickerDialog mTimePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // The dialog cannot be built without arguments; their absence fails fast.
        if (arguments == null) {
            throw new IllegalArgumentException("You must provide the argument for this dialog (see newInstance)");
        }

        mMessageResId = arguments.getInt(KEY_MESSAGE_RES_ID);
        mRemindMeAtTime = (LocalTime) arguments.getSerializable(KEY_DEFAULT_REMIND_ME_AT_TIME);

        final View contentView = CareDroidTheme.from(getContext()).inflate(R.layout.dialog_fragment_remind_me_later, null);
        // Binding must come before the setText calls and updateTime, which write to the bound
        // views.
        mUnbinder = ButterKnife.bind(this, contentView);

        mTitleView.setText(arguments.getInt(KEY_TITLE_RES_ID));
        mCtaView.setText(arguments.getInt(KEY_CTA_RES_ID));

        // Fills the message with the starting time before the dialog is shown.
        updateTime();

        final ComponentAlertDialogBuilder dialogBuilder = new ComponentAlertDialogBuilder(getContext());
        dialogBuilder.setView(contentView);

        return dialogBuilder.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references set by the binding.
        mUnbinder.unbind();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling reports a dismissal, never a chosen time.
        mListener.onRemindMeLaterDismissed();
        dismiss();
    }

    @Override
    public void onClick(View view, int start, String text) {
        // Only a click reported with start offset 0 opens the picker. The picker starts at the
        // current time and follows the device's 12- or 24-hour setting.
        if (start == 0) {
            mTimePickerDialog = new ComponentTimePickerDialog(getContext(), this, mRemindMeAtTime.getHourOfDay(), mRemindMeAtTime.getMinuteOfHour(), DateFormat.is24HourFormat(getContext()));
            mTimePickerDialog.show();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only the hour and minute change; seconds and millis stay as they were. From 20:00,
        // picking 07:30 gives 07:30:00.000.
        mRemindMeAtTime = mRemindMeAtTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
        updateTime();
    }

    /**
     * The message resource receives the formatted time as a format argument. Then that same time
     * text in the message is made clickable in the theme's primary color. Setting the text first
     * means the link applies to the new text.
     */
    public final void updateTime() {
        final String formatedTime = DateUtils.formatHM(mRemindMeAtTime);
        final int linkColor = CareDroidTheme.getInstance().getColorPrimary();
        final String messageText = getString(mMessageResId, formatedTime);
        mMessageView.setText(messageText);
        mMessageView.clickify(linkColor, true, this, formatedTime);
    }

    @OnClick(R.id.dialog_fragment_remind_me_later_cta)
    public void onRemindMeLaterCtaClickAsked() {
        // Reports the time currently shown, then closes the dialog.
        mListener.onRemindMeLaterDoneClickAsked(mRemindMeAtTime);
        dismiss();
    }

    public interface Callback {
        Callback FALLBACK = new Callback() {
            @Override
            public void onRemindMeLaterDismissed() {
            }

            @Override
            public void onRemindMeLaterDoneClickAsked(LocalTime remindMeAtTime) {
            }
        };

        void onRemindMeLaterDismissed();

        void onRemindMeLaterDoneClickAsked(LocalTime remindMeAtTime);
    }
}
