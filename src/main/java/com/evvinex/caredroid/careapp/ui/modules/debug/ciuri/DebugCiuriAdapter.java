/*
 * Shows one row per CI URI string, using the stock ArrayAdapter row and then styling it by
 * content. Rows whose string contains "*" get the theme error color, and rows containing "people"
 * show a button. Tapping the link text passes the row position to the weakly held Callbacks. The
 * button inserts a test Notification for that URI into the syncable Notification DAO, but only
 * after the owner has set mPerson.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import app.helpers.AppHelper;

public class DebugCiuriAdapter extends ArrayAdapter<String> {

    /**
     * This is the same list passed to ArrayAdapter, so a set() on it changes the row that is shown
     * once notifyDataSetChanged runs; the fragment's edit dialog relies on this.
     */
    public final List<String> mItems;

    /**
     * Held weakly so the adapter does not keep the callback owner alive; clicks that arrive after
     * it is collected are dropped.
     */
    public WeakReference<Callbacks> mCallbacksRef;
    /**
     * Stays null until the owner assigns it, and while it is null the notification button does
     * nothing.
     */
    public Person mPerson;

    public DebugCiuriAdapter(final Context context, final int resourceId, final int textResId, final List<String> items, Callbacks callbacks) {
        super(context, resourceId, textResId, items);
        mItems = items;
        mCallbacksRef = new WeakReference<>(callbacks);
        mPerson = null;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // super.getView inflates or recycles the row from resourceId, so both ids looked up below
        // must exist in that layout.
        final View content = super.getView(position, convertView, parent);

        final TextView view = content.findViewById(R.id.debug_ciuri_link);
        final Button button = content.findViewById(R.id.debug_ciuri_notification);

        final String uriStr = mItems.get(position);

        // Visibility is set in both branches because recycled rows keep the state of their
        // previous item; INVISIBLE keeps the button's space so rows stay aligned.
        if (uriStr.contains("people")) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }

        // The color is also reset on every bind for recycled rows; a "*" left in the string marks
        // a wildcard that was not filled in.
        if (uriStr.contains("*")) {
            view.setTextColor(CareDroidTheme.getInstance().getColorError());
        } else {
            view.setTextColor(CareDroidTheme.getInstance().getColorPrimary());
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacksRef.get() != null) {
                    mCallbacksRef.get().onLinkClicked(position);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPerson != null) {
                    // Continues only when ModuleCiUri.getSegment returns a non-empty segment at
                    // index 2; that value goes into the notification along with the URI, whose
                    // default scheme text is replaced by "/".
                    final String dash = ModuleCiUri.getSegment(Uri.parse(uriStr), 2);

                    if (!TextUtils.isEmpty(dash)) {
                        final Notification notification = Notification.create(
                                "", DateUtils.getTimestampFromMillis(System.currentTimeMillis()),
                                AppHelper.newStringBuilder("Test <strong>CIURL</strong>: ").append(uriStr).toString(),
                                dash, uriStr.replace(ModuleCiUri.defaultScheme().toString(), "/"),
                                "0xFFFF", 2, "Push html", "push text");

                        try {
                            // The insert runs on the thread that handles the click.
                            Content.get().getSyncableDao(Notification.class, false).create(notification);
                        } catch (SQLException e) {
                            // A failed insert of this debug notification is ignored
                        }
                    }
                }
            }
        });

        return content;
    }

    public interface Callbacks {
        void onLinkClicked(int position);
    }

}
