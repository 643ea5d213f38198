/*
 * Offers a single-choice dialog that filters calendar events by all, needing a volunteer, or
 * assigned to the current user. The three options are header views of the dialog's list, and its
 * adapter stays empty, so list positions 0, 1 and 2 are exactly those headers in the order they
 * are added. The current choice comes from a State parcelable stored in the fragment arguments
 * under KEY_ARGUMENTS. onCreateDialog checks the matching row; onItemClick writes the new
 * selection into the State returned by getState, notifies the Callback with the user bundle, and
 * dismisses. A background YouLoader fetches the session user to fill the avatar on the "you" row.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class EventFilterDialogFragment extends PatchedDialogFragment implements AdapterView.OnItemClickListener {
    public interface Callback {
        void onEventFilterAllAsked(final Bundle userArgs);

        void onEventFilterYouAsked(final Bundle userArgs);

        void onEventFilterNeedsVolunteerAsked(final Bundle userArgs);
    }


    /**
     * Fetches the session user off the main thread and shows that user's medium avatar in the
     * attached view. Any exception is reported and yields null, which leaves the avatar as
     * inflated.
     */
    public static class YouLoader extends AsyncViewTask {
        public final Context mContext;

        public YouLoader(Context context,
                         View view) {
            super(view);

            mContext = context;
        }

        @Override
        public Object doInBackground(Object[] params) {
            Person person = null;
            try {
                person = SessionApi.getSessionUser(mContext);
            } catch (Exception e) {
                CareDroidBugReport.report("Error loading session user info",
                                          e);
            }
            return person;
        }

        @Override
        public void onPostExecute(Object result) {
            Person person = (Person) result;
            if (person != null) {
                // The view passed to the constructor must be an AvatarCircleView, otherwise this
                // cast fails.
                AvatarCircleView v = (AvatarCircleView) getAttachedView();
                v.load(person.getContact()
                             .getAvatarMedium(),
                       person.getContact().getPersonLocalId());
            }
        }
    }


    /**
     * Holds the current filter choice. It is parcelled as a single Serializable enum value, so the
     * Parcel constructor must read exactly what writeToParcel writes.
     */
    public static class State implements Parcelable {
        public enum Selection {ALL, YOU, NEEDS_VOLUNTEER}

        public static final Selection DEFAULT_SELECTION = Selection.ALL;

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(final Parcel source) {
                return new State(source);
            }

            @Override
            public State[] newArray(final int size) {
                return new State[size];
            }
        };

        public Selection mCurrentSelection;

        /**
         * A fresh State starts on ALL.
         */
        public State() {

            mCurrentSelection = DEFAULT_SELECTION;
        }

        public State(final State state) {
            mCurrentSelection = state.mCurrentSelection;
        }

        public State(final Parcel source) {
            mCurrentSelection = (Selection) source.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return AppHelper.newStringBuilder("State{mCurrentSelection=").append(mCurrentSelection)
                                                                         .append('}')
                                                                         .toString();
        }

        @Override
        public void writeToParcel(final Parcel dest,
                                  final int flags) {
            dest.writeSerializable(mCurrentSelection);
        }

    }


    /**
     * Simple internal fallback for {@link com.evvinex.caredroid.careapp.ui.modules.calendar.EventFilterDialogFragment.Callback}.
     */
    public static final class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onEventFilterAllAsked(final Bundle userArgs) {
            Log.w(TAG,
                  "Fallback : onEventFilterAllAsked()");
        }

        @Override
        public void onEventFilterNeedsVolunteerAsked(final Bundle userArgs) {
            Log.w(TAG,
                  "Fallback : onEventFilterNeedsVolunteerAsked()");
        }

        @Override
        public void onEventFilterYouAsked(final Bundle userArgs) {
            Log.w(TAG,
                  "Fallback : onEventFilterAsked()");
        }

    }

    public static final String TAG = EventFilterDialogFragment.class.getSimpleName();

    public static final String KEY_ARGUMENTS = Authorities.createKeyConst(TAG,
                                                                          "arguments");

    public static final String KEY_USER_ARGS = Authorities.createKeyConst(TAG,
                                                                          "userArgs");

    /**
     * Sets the check mark of one filter row. The view must contain list_item_event_filter_check,
     * otherwise findViewById returns null and setChecked throws.
     */
    public static void checkItem(final View view,
                                 final boolean check) {
        CheckedTextView c = ((CheckedTextView) view.findViewById(R.id.list_item_event_filter_check));
        c.setChecked(check);
    }

    /**
     * The dialog's ListView, assigned in onCreateDialog and read by onItemClick to clear the
     * checks; it is null before the dialog is created.
     */
    public ListView mBelovedList;

    public Callback mCallback = Fallback.INSTANCE;

    public final State getState() {
        // Returns null when the caller put no State under KEY_ARGUMENTS, which makes
        // onCreateDialog throw on its first selection check.
        return getArguments().getParcelable(KEY_ARGUMENTS);
    }

    public final Bundle getUserArgs() {
        return getArguments().getBundle(KEY_USER_ARGS);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(getActivity());

        // Each option is inflated from the same row layout with no parent. The "all" and volunteer
        // rows hide the avatar; only the "you" row keeps it, for YouLoader to fill.
        final View headerA = CareDroidTheme.from(builder.getContext())
                                           .inflate(R.layout.list_item_event_filter,
                                                    null);
        ((TextView) headerA.findViewById(R.id.list_item_event_filter_name)).setText(
                builder.getContext().getString(R.string.event_filter_dialog_all));
        headerA.findViewById(R.id.list_item_event_filter_avatar)
               .setVisibility(View.GONE);
        // Mark it if it's currently selected.
        if (getState().mCurrentSelection == State.Selection.ALL) {
            CheckedTextView v = (CheckedTextView) headerA.findViewById(R.id.list_item_event_filter_check);
            v.setChecked(true);
        } else {
            CheckedTextView v = (CheckedTextView) headerA.findViewById(R.id.list_item_event_filter_check);
            v.setChecked(false);
        }

        final View headerV = CareDroidTheme.from(builder.getContext())
                                           .inflate(R.layout.list_item_event_filter,
                                                    null);
        ((TextView) headerV.findViewById(R.id.list_item_event_filter_name)).setText(
                builder.getContext().getString(R.string.event_filter_dialog_need_volunteer));
        headerV.findViewById(R.id.list_item_event_filter_avatar)
               .setVisibility(View.GONE);

        if (getState().mCurrentSelection == State.Selection.NEEDS_VOLUNTEER) {
            CheckedTextView v = (CheckedTextView) headerV.findViewById(R.id.list_item_event_filter_check);
            v.setChecked(true);
        } else {
            CheckedTextView v = (CheckedTextView) headerV.findViewById(R.id.list_item_event_filter_check);
            v.setChecked(false);
        }

         final View headerT = CareDroidTheme.from(builder.getContext())
                                           .inflate(R.layout.list_item_event_filter,
                                                    null);
        ((TextView) headerT.findViewById(R.id.list_item_event_filter_name)).setText(
                builder.getContext().getString(R.string.event_filter_dialog_assigned_to_you));
        AvatarCircleView avatarT = (AvatarCircleView)
                headerT.findViewById(R.id.list_item_event_filter_avatar);
        // Starts the session-user fetch as soon as the row exists. The avatar appears whenever
        // onPostExecute runs, which may be after the dialog is already visible.
        AsyncTaskCompat<Void, Void, Person> youLoader = new YouLoader(getActivity(), avatarT);
        youLoader.executeOnExecutor(AsyncTaskCompat.sDefaultExecutor);

        if (getState().mCurrentSelection == State.Selection.YOU) {
            CheckedTextView v = (CheckedTextView) headerT.findViewById(R.id.list_item_event_filter_check);
            v.setChecked(true);
        } else {
            CheckedTextView v = (CheckedTextView) headerT.findViewById(R.id.list_item_event_filter_check);
            v.setChecked(false);
        }

        //Not Marked "ALL" and "ASSIGNED TO YOU" option when select "NEED VOLUNTEER" option
        if(getState().mCurrentSelection == State.Selection.NEEDS_VOLUNTEER){
            CheckedTextView v = (CheckedTextView) headerA.findViewById(R.id.list_item_event_filter_check);
            v.setChecked(false);
            v = (CheckedTextView) headerT.findViewById(R.id.list_item_event_filter_check);
            v.setChecked(false);
        }

        builder.setTitle(R.string.event_filter_dialog_title);
        // The empty adapter makes AlertDialog create a ListView; the real rows are the headers
        // added below. The null click listener leaves clicks to the listener set directly on the
        // list.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                                                android.R.layout.simple_list_item_1);
        builder.setAdapter(adapter, null);
        final AlertDialog dialog = builder.create();
        // The list exists once create() returns, so the headers can be added before the dialog is
        // shown.
        mBelovedList = dialog.getListView();
        mBelovedList.setItemsCanFocus(false);
        // With single-choice mode and items that cannot take focus, a tap on a header row reaches
        // onItemClick.
        mBelovedList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Adding default callback.
        mBelovedList.setOnItemClickListener(this);
        // Adding headers.
        mBelovedList.addHeaderView(headerA,
                                   null,
                                   true);
        // Adding volunteer headers.
        mBelovedList.addHeaderView(headerV,
                                   null,
                                   true);
        // Adding "You" header.
        mBelovedList.addHeaderView(headerT,
                                   null,
                                   true);
        return dialog;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id) {
        // Unmark mBelovedList items.
        final int childCount = mBelovedList.getChildCount();
        // Unchecks every row currently laid out in the list, then checks the tapped one, so one
        // check remains visible while the dialog closes.
        for (int i = 0; i < childCount; ++i) {
            final View checkView = mBelovedList.getChildAt(i);
            checkItem(checkView,
                      false);
        }
        // Mark selected.
        checkItem(view,
                  true);

        // Positions follow the header order, so position 1 is the volunteer filter and not "you".
        // A position outside 0 to 2 changes nothing and notifies no one, but the dialog still
        // closes.
        switch (position) {
            case 0:
                getState().mCurrentSelection = State.Selection.ALL;
                mCallback.onEventFilterAllAsked(getUserArgs());
                break;
            case 1:
                getState().mCurrentSelection = State.Selection.NEEDS_VOLUNTEER;
                mCallback.onEventFilterNeedsVolunteerAsked(getUserArgs());
                break;
            case 2:
                getState().mCurrentSelection = State.Selection.YOU;
                mCallback.onEventFilterYouAsked(getUserArgs());
                break;
        }
        // Close dialog.
        dismissAllowingStateLoss();
    }

    public void setCallback(final Callback callback) {
        // Passing null restores the logging fallback rather than leaving the field null.
        mCallback = (callback != null) ? callback : Fallback.INSTANCE;
    }

}
