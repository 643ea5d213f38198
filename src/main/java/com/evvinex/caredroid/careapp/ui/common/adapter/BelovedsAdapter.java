/*
 * Shows persons as rows with name and avatar, for a list or a spinner. getView reuses a ViewHolder
 * stored on the row and shows an indicator on the session person's own entry. The person whose
 * local id equals mSelectedPersonId gets a check mark, a primary-coloured name and an avatar ring
 * animated from 0 to full. The four-argument constructor takes that selection from a uri;
 * prepareBelovedQuery supplies an ORMLite query for the persons to list.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.AvatarView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BelovedsAdapter extends BaseArrayAdapter {

	/**
	 * Duration handed to each new ViewHolder for the ring fill, computed by
	 * ViewUtils.getLongAnimTimeCoeff with 2.
	 */
	public int mAnimationTime;

	/**
	 * Represents the id of a selected item, if this selection is enabled.
	 */
	public long mSelectedPersonId = 0L;

	public BelovedsAdapter(@NonNull Context context) {
		super(context);
		mAnimationTime = ViewUtils.getLongAnimTimeCoeff(context, 2);
	}

	/**
	 * The layout of the drop-down rows when the adapter feeds a spinner; 0 draws them as the rows.
	 */
	public int mDropDownResource;

	/**
	 * An adapter over the given persons for a spinner of the host fragment, the person the uri
	 * names (if any) marked as selected.
	 */
	public BelovedsAdapter(@NonNull Context context, Uri uri, List<Person> collection, Fragment host) {
		this(context);
		// A null list is replaced by an empty one.
		mCollection = collection != null ? collection : new ArrayList<Person>();
		final long personId = ModuleUri.getPersonId(uri);
		// Non-positive ids from the uri are stored as 0, the no-selection value; for example −1
		// becomes 0.
		mSelectedPersonId = personId > 0 ? personId : 0L;
	}

	public void setDropDownViewResource(int resource) {
		mDropDownResource = resource;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Without a drop-down layout the drop-down rows are built like the list rows.
		if (mDropDownResource == 0) {
			return getView(position, convertView, parent);
		}
		// A recycled view is used as is; the drop-down layout must hold both
		// list_item_beloved_name and list_item_beloved_avatar, or the lookups below return null.
		final View view = convertView != null ? convertView : inflate(mDropDownResource);
		final Person person = (Person) getItem(position);
		((TextView) view.findViewById(R.id.list_item_beloved_name)).setText(person.getContact().getBestFitName());
		((AvatarView) view.findViewById(R.id.list_item_beloved_avatar)).load(person.getContact().getAvatarMedium(), person.getContact().getPersonLocalId());
		return view;
	}

	/////////////////////////////////////////////////////////////
	/// BaseArrayAdapter
	/////////////////////////////////////////////////////////////

	@Override
	public View getView(Object item, View convertView, ViewGroup parent) {
		final View view;
		ViewHolder holder;
		final Person person = (Person) item;

		if (convertView != null) {
			view = convertView;
			// Recycled rows carry their holder as a tag under list_item_holder, set only when the
			// row was inflated below.
			holder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
		}
		else {
			view = inflate(R.layout.list_item_beloved);
			holder = new ViewHolder(view, mAnimationTime);
			view.setTag(R.id.list_item_holder, holder);
		}

		final long personId = person.getLocalId();
		holder.mName.setText(person.getContact().getBestFitName());
		holder.mAvatar.load(person.getContact().getAvatarMedium(), person.getContact().getPersonLocalId());

		// Compares getId() with the session's person id; TextUtils.equals also counts two nulls as
		// equal.
		boolean isUserEntryPerson = TextUtils.equals(SessionController.getInstance().getPersonId(), person.getId());
		ViewUtils.toggleVisibility(isUserEntryPerson, holder.mYourProfileIndicator);

		// Selection uses the local id, while the profile indicator uses getId().
		boolean isSelected = personId == mSelectedPersonId;
		ViewUtils.toggleVisibility(isSelected, holder.mCheckMark);

		// Reset the progress
		holder.mAvatar.setProgress(0f);

		if (isSelected) {
			holder.mName.setTextColor(holder.mSelectedTitleColour);
			holder.mAvatar.setProgressVisible(true);
			holder.mAvatar.animate(new AvatarProgressCircleView.FillRingUpdateListener(holder.mAvatar, 1f), null, 1f, holder.mAnimationTime);
		} else {
			holder.mName.setTextColor(holder.mStandardTitleColour);
			holder.mAvatar.setProgressVisible(false);
			holder.mAvatar.setThumbEnabled(false);
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/////////////////////////////////////////////////////////////
	/// Queries
	/////////////////////////////////////////////////////////////

	public static PreparedQuery<Person> prepareBelovedQuery() {
		try {
			// Create the basic select query builder
			QueryBuilder<Person, Long> builder = Content.get().getBaseDao(Person.class).queryBuilder();
			// Matches persons with a non-null id that are beloved, not deleted and not
			// own_guestbook; a SQLException is rethrown unchecked, so callers need not declare it.
			Where<Person, Long> where = builder.where();
			where.isNotNull("id").and().eq("is_beloved", true).and().eq("is_deleted", false).and().eq("own_guestbook", false);
			return builder.prepare();
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/////////////////////////////////////////////////////////////
	/// ViewHolder
	/////////////////////////////////////////////////////////////

	public static class ViewHolder {

		@BindView(R.id.list_item_beloved_name) public TextView mName;
		@BindView(R.id.list_item_beloved_avatar) public AvatarProgressCircleView mAvatar;
		@BindView(R.id.list_item_beloved_your_profile_indicator) public TextView mYourProfileIndicator;
		@BindView(R.id.list_item_beloved_checkmark) public ImageView mCheckMark;

		public final int mSelectedTitleColour;
		public final int mStandardTitleColour;
		public final int mAnimationTime;

		public ViewHolder(View parent, int animationTime) {
			ButterKnife.bind(this, parent);
			// Read right after binding on a freshly inflated row, so it is the layout's own colour
			// before any setTextColor from getView; the selected colour is the default theme's
			// primary.
			mStandardTitleColour = mName.getCurrentTextColor();
			mSelectedTitleColour = CareDroidTheme.getInstance().getDefaultTheme().mColorPrimary;
			mAnimationTime = animationTime;
		}
	}
}
