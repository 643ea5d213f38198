/*
 * List adapter that shows each Contact as a row with a synthetic marker, up to two name lines and
 * a status view. handleNames chooses which name goes on the main line and which goes on the
 * secondary lines, then hides any secondary line that is empty or repeats a line above it. getView
 * reuses rows through a ViewHolder stored as a view tag.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.walmart.caredroid.R;

public class ContactsAdapter extends BaseArrayAdapter {

    public ContactsAdapter(Context context) {
        super(context);
    }

    /**
     * companyNameView may be null, as it is in getView; the company name can then still appear on
     * the full-name line. Example: calledBy "Bob", fullName "Robert Smith" and companyName "Acme"
     * with a null company view show "Bob" and then "Robert Smith", and "Acme" is not shown.
     */
    public static void handleNames(final TextView calledByView, final TextView fullNameView, final TextView companyNameView,
                                      final String calledBy, final String fullName, final String companyName) {
        //reset
        calledByView.setText(null);
        fullNameView.setText(null);
        if (companyNameView != null) companyNameView.setText(null);

        // Rows are recycled, so every text is reset first and the main line is made visible again
        // before a name is chosen.
        calledByView.setVisibility(View.VISIBLE);

        //1) pick the main name and fill the secondary fields
        if (!TextUtils.isEmpty(calledBy)) {
            calledByView.setText(calledBy);
            if (!TextUtils.isEmpty(fullName) && !TextUtils.equals(calledBy, fullName)) {
                //calledBy <-> fullName <-> companyName
                handleTextField(fullNameView,    fullName);
                handleTextField(companyNameView, companyName);
            } else {
                //calledBy <-> companyName
                handleTextField(fullNameView, companyName);
            }
        } else if (!TextUtils.isEmpty(fullName)) {
            //fullName <-> companyName
            calledByView.setText(fullName);
            // Example: an empty calledBy, fullName "Ann Lee" and companyName "Acme" put "Ann Lee"
            // on the main line and "Acme" below it.
            handleTextField(fullNameView, companyName);
        } else if (!TextUtils.isEmpty(companyName)) {
            //only companyName
            calledByView.setText(companyName);
        } else {
            calledByView.setText(null);
        }

        //2) handle duplications
        if (TextUtils.equals(calledByView.getText(), fullNameView.getText()) || TextUtils.isEmpty(fullNameView.getText())) {
            // Also hides the full-name line in branches that never touch it, such as company name
            // only, so a recycled row cannot keep a stale visible line.
            fullNameView.setVisibility(View.GONE);
        }
        // The company line is hidden when it is empty or equals either line above. For example,
        // fullName "Ann" with companyName "Ann" hides it.
        if (companyNameView != null && (TextUtils.equals(calledByView.getText(), companyNameView.getText()) || TextUtils.equals(fullNameView.getText(), companyNameView.getText()) || TextUtils.isEmpty(companyNameView.getText()))) {

            companyNameView.setVisibility(View.GONE);
        }
    }

    public static void handleTextField(final TextView textView, final String value) {
        if (textView != null) {
            textView.setText(value);
            // Passes whether the value is non-empty to ViewUtils.toggleVisibility. A null textView
            // is skipped, which allows callers to omit the company line.
            ViewUtils.toggleVisibility(!TextUtils.isEmpty(value), textView);
        }
    }

    @Override
    public View getView(Object object, View convertView, ViewGroup parent) {

        final Contact contact = (Contact) object;

        ViewHolder holder;

        if (convertView != null) {
            // A recycled row carries its holder under R.id.list_item_holder, so view lookups
            // happen only when a row is first inflated.
            holder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
        } else {
            convertView = inflate(R.layout.list_item_contact);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.id.list_item_holder, holder);
        }

        ViewUtils.toggleVisibility(contact.isSynthetic(), holder.mContactSynthetic);

        // bind contact names
        handleNames(
                holder.mContactCalledBy, holder.mContactFullName, null,
                contact.getCalledBy(),
                contact.getFullName(),
                contact.getCompanyName());

        updateStatus(null, holder.mContactStatus, contact);

        return convertView;
    }

    public static class ViewHolder {

        @BindView(R.id.list_item_contact_status)
        public View mContactStatus;

        @BindView(R.id.list_item_contact_called_by)
        public TextView mContactCalledBy;

        @BindView(R.id.list_item_contact_full_name)
        public TextView mContactFullName;

        @BindView(R.id.list_item_contact_synthetic)
        public TextView mContactSynthetic;

        /**
         * ButterKnife.bind fills the annotated fields below from the row view; each id must exist
         * in list_item_contact.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
