/*
 * Lists contacts as rows of avatar, names, one phone and one email, and reports a tap on a row's
 * selectable area to the listener given at construction. It also holds the query and
 * post-processor that ShareWithEditFragment uses to learn whether a beloved has a registered
 * helper account: prepareBelovedsQuery selects the person, and BelovedStatusHelperPostProcessor
 * turns that person into the matching helpers. Rows are built only through the position-based
 * getView, which reuses a ViewHolder stored as a view tag.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.j256.ormlite.stmt.PreparedQuery;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShareWithAdapter extends BaseArrayAdapter implements View.OnClickListener {

    public static final String TAG = ShareWithAdapter.class.getSimpleName();

    public static final int HELPERS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "helpersListLoader");

    public final AdapterView.OnItemClickListener mListener;

    public ShareWithAdapter(final Context context, final AdapterView.OnItemClickListener listener) {
        super(context);
        mListener = listener;
    }

    /**
     * Matches a person with this id only if flagged as beloved and not deleted, so the result has
     * zero or one row; an SQLException is rethrown unchecked.
     */
    public static PreparedQuery<Person> prepareBelovedsQuery(final long personId) {
        try {
            return Content.get().getBaseDao(Person.class).queryBuilder().where().eq("_id", personId).and()
                    .eq("is_beloved", true).and().eq("is_deleted", false).prepare();
        } catch (final SQLException sqle) {
            throw new RuntimeException(sqle);
        }
    }

    /**
     * Replaces the loaded person with the helpers linked to that person's local id, leaving out
     * the session user and keeping only registered accounts.
     */
    public static class BelovedStatusHelperPostProcessor implements LoaderResult.PostLoaderProcessor<List<Person>> {

        @Override
        public List<Person> postQueryProcessor(final LoaderResult loaderResult) {
            // Stays empty when the loader found no person, so callers always get a list, never
            // null.
            List helpersAccount = new ArrayList<>();
            final Person person = (Person)loaderResult.getFirstRaw();
            if (null != person) {
                final long personLocalId = person.getLocalId();
                try {
                    helpersAccount = new ArrayList<>();
                    for (final Helper helper : Content.get().getBaseDao(Helper.class).queryBuilder().where().eq("person_local_id", personLocalId).and().ne("person_id", SessionController.getInstance().getPersonId()).query()) {
                        // A helper counts as registered when its id equals its person id;
                        // TextUtils.equals also treats two nulls as equal.
                        final boolean belovedIsRegistered = TextUtils.equals(helper.getId(), helper.getPersonId());
                        if (belovedIsRegistered) {
                            helpersAccount.add(helper);
                        }
                    }
                } catch (final SQLException sqle) {
                    // Unlikely Events
                    throw new RuntimeException(sqle);
                }
            }
            return helpersAccount;
        }
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        ViewHolder viewHolder;
        View rootView;
        // A recycled row already carries its ViewHolder under the list_item_holder tag; a new row
        // is inflated and tagged once.
        if (null != view) {
            rootView = view;
            viewHolder = (ViewHolder)view.getTag(R.id.list_item_holder);
        } else {
            rootView = inflate(R.layout.list_item_helper);
            viewHolder = new ViewHolder(rootView);
            rootView.setTag(R.id.list_item_holder, viewHolder);
        }
        // Object
        final Contact item = (Contact)mCollection.get(position);

        // Selectable
        viewHolder.mSelectable.setTag(position);
        // The position stored as the tag just above is what onClick reads back; the adapter itself
        // is the listener for every row.
        viewHolder.mSelectable.setOnClickListener(this);
        // Avatar
        viewHolder.mAvatarView.load(item.getAvatarMedium(), item.getContactForPersonId());
        // Names
        final String primaryName = item.getBestName();
        final String secondaryName = item.getFullName();
        // The best name is shown as primary and the full name as secondary;
        // ContactsAdapter.handleNames decides how both are shown.
        ContactsAdapter.handleNames(viewHolder.mFirstView, viewHolder.mSecondView, null, primaryName, secondaryName, null);
        // Phone
        viewHolder.mPhoneView.setText(null);
        // The text was cleared just before, so the first non-empty number wins in the order cell,
        // home, work. Example: no cell but a home number shows the home number; three empty
        // numbers leave the phone's parent hidden.
        handleSection(viewHolder.mPhoneView, item.getPhoneNumberCell());
        handleSection(viewHolder.mPhoneView, item.getPhoneNumberHome());
        handleSection(viewHolder.mPhoneView, item.getPhoneNumberWork());
        // Email
        viewHolder.mEmailView.setText(null);
        // The same rule as for phones: the home email wins over the work email, and both empty
        // hide the parent.
        handleSection(viewHolder.mEmailView, item.getEmailAddressHome());
        handleSection(viewHolder.mEmailView, item.getEmailAddressWork());
        return rootView;
    }

    /**
     * Acts only while the text view is still empty: a non-empty value fills it and shows its
     * parent, and an empty value hides the parent. Once filled, later calls leave it unchanged.
     */
    public final void handleSection(final TextView sectionViewToComplete, final String value) {
        final View parent = (View)sectionViewToComplete.getParent();
        if (TextUtils.isEmpty(sectionViewToComplete.getText())) {
            if (!TextUtils.isEmpty(value)) {
                sectionViewToComplete.setText(value);
                parent.setVisibility(View.VISIBLE);
            } else {
                parent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(final Object item, final View convertView, final ViewGroup parent) {
        // The item-based getView of BaseArrayAdapter is blocked; rows must come from the
        // position-based override, which sets the click tag.
        throw new IllegalStateException("Rely on getView that passes position as an argument");
    }

    @Override
    public void onClick(final View view) {
        // The tag is the row position set in getView; it is passed as both position and id, with
        // no AdapterView.
        final int position = (Integer)view.getTag();
        if (null != mListener) {
            mListener.onItemClick(null, view, position, position);
        }
    }

    public static class ViewHolder {

        @BindView(R.id.list_item_helper_avatar)
        public AvatarCircleView mAvatarView;

        @BindView(R.id.list_item_helper_primary_name)
        public TextView mFirstView;

        @BindView(R.id.list_item_helper_secondary_name)
        public TextView mSecondView;

        @BindView(R.id.list_item_helper_phone)
        public TextView mPhoneView;

        @BindView(R.id.list_item_helper_email)
        public TextView mEmailView;

        @BindView(R.id.list_item_helper_selectable)
        public View mSelectable;

        /**
         * Butter Knife fills the annotated fields through ShareWithAdapter$ViewHolder_ViewBinding.
         */
        public ViewHolder(final View view) {
            ButterKnife.bind(this, view);
        }

    }
}
