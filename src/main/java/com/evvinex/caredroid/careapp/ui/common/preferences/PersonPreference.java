/*
 * A preference row that shows a person's avatar and best-fit name, an optional "you" summary and
 * two tinted notification icons. onCreateView inflates the layout and stores the child views in
 * fields. onBindView later fills those views from mPerson and the two color fields. So the views
 * must be created before binding, and the caller must set mPerson and both colors first.
 */
package com.evvinex.caredroid.careapp.ui.common.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.walmart.caredroid.R;

public class PersonPreference extends Preference {
    /* Members ====================================================================================================== */

    public Person              mPerson;
    public AvatarCircleView    mAvatarView;
    public TextView            mNameView;
    public TextView            mSummaryView;
    public ImageView           mMedicationsView;
    public ImageView           mTrackersView;
    public ImageView           mGoogleView;
    public int                 mMedicationsColor;
    public int                 mTrackersColor;

    /* Constructors ================================================================================================= */

    public PersonPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindView(View view) {
        // When no person is set, binding leaves the inflated views exactly as they are.
        if (mPerson != null) {
            // The person's local id is passed along with the medium avatar URL to the avatar
            // view's load call.
            mAvatarView.load(mPerson.getContact().getAvatarMedium(), mPerson.getLocalId());
            mNameView.setText(mPerson.getContact().getBestFitName());

            // The summary shows the "you" string only when this person passes the self-care check.
            // Otherwise it is set to GONE, so it takes no space in the row.
            if (ViewGroupUtilsApi14.isSelfCareBeloved(mPerson)) {
                mSummaryView.setVisibility(View.VISIBLE);
                mSummaryView.setText(getContext().getString(R.string.you));
            } else {
                mSummaryView.setVisibility(View.GONE);
            }

            // Both icons get the caller-supplied colors as color filters on every bind, so
            // changing the fields takes effect on the next bind.
            mMedicationsView.setColorFilter(mMedicationsColor);
            mTrackersView.setColorFilter(mTrackersColor);

            // The Google-user icon is passed false on every bind, whatever the person.
            ViewUtils.toggleVisibility(false, mGoogleView);
        }
    }

    @Override
    public View onCreateView(ViewGroup parent) {

        // Inflating through the app theme's inflater styles the row with that theme.
        final LayoutInflater inflater = CareDroidTheme.from(getContext());
        final View view = inflater.inflate(R.layout.view_preference_person, parent, false);

        mAvatarView = (AvatarCircleView) view.findViewById(R.id.view_preference_person_avatar);
        mNameView = (TextView) view.findViewById(R.id.view_preference_person_name);
        mSummaryView = (TextView) view.findViewById(R.id.view_preference_person_summary);
        mMedicationsView = (ImageView) view.findViewById(R.id.view_preference_person_notifications_medications);
        mTrackersView = (ImageView) view.findViewById(R.id.view_preference_person_notifications_trackers);
        mGoogleView = (ImageView) view.findViewById(R.id.view_preference_person_google_user);

        return view;
    }
}
