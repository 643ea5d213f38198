/*
 * List adapter for the notification center. Its rows are ExpandedNotification items, which
 * NotificationAvatarPostProcessor builds from the loader's raw notifications by looking up each
 * one's avatar contact. getView recycles row views through a ViewHolder kept in the view tag. It
 * shows either the contact avatar or a module icon picked from sModuleIconResources by the
 * notification's icon key, and shows an indicator on unconfirmed rows. Static helpers decide which
 * icon keys are tappable and prepare a query for unconfirmed, visible notifications.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.j256.ormlite.stmt.PreparedQuery;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationsAdapter extends BaseArrayAdapter
{
    //============================================================================================
    // CONSTANTS
    //============================================================================================

    public static final HashMap<String, Integer> sModuleIconResources = new HashMap<>();

    static
    {
        sModuleIconResources.put("calendar", R.drawable.icon_calendar);
        sModuleIconResources.put("contacts", R.drawable.icon_contacts);
        sModuleIconResources.put("share_accept", R.drawable.icon_user_add);
        sModuleIconResources.put("shared", R.drawable.icon_user_add);
        sModuleIconResources.put("medications", R.drawable.icon_nav_medication);
        sModuleIconResources.put("medication_reminders", R.drawable.icon_reminder);
        sModuleIconResources.put("notes", R.drawable.icon_notes);
        sModuleIconResources.put("to-dos", R.drawable.icon_todo);
        sModuleIconResources.put("uploads", R.drawable.icon_add_photo);
        sModuleIconResources.put("journal", R.drawable.icon_journal);
        sModuleIconResources.put("inbox", R.drawable.icon_email);
        sModuleIconResources.put("achievement", R.drawable.icon_trophy);
    }

    //============================================================================================
    // ADAPTER
    //============================================================================================

    public static final class AdapterResult extends ArrayList<ExpandedNotification> {}

    /**
     * Resolved once from color_primary and applied as a tint to the icon in every row.
     */
    public int mIconColorFilter;

    public NotificationsAdapter(final Activity activity)
    {
        super(activity);
        mIconColorFilter = ContextCompat.getColor(activity, R.color.color_primary);
    }

    @Override
    public View getView(final Object item, final View convertView, final ViewGroup parent)
    {
        final ExpandedNotification expandedNotification = (ExpandedNotification) item;
        View rootView = convertView;
        ViewHolder holder = null;
        // Rows reused here were created by the else branch below, so the holder tag is always
        // present on them.
        if (rootView != null)
        {
            holder = (ViewHolder) rootView.getTag(R.id.list_item_holder);
        }
        else
        {
            rootView = inflate(R.layout.list_item_notification);
            holder = new ViewHolder(rootView);
            rootView.setTag(R.id.list_item_holder, holder);
        }

        final Notification notification = expandedNotification.mNotification;
        final Contact contact = expandedNotification.mContact;
        // The contact is null when the notification has no avatar person or no matching contact,
        // which leads to the icon branch below.
        final String avatarUrl = contact != null ? contact.getAvatarMedium() : null;

        // Formatter.CZFormatter formats the notification's creation time for the row's timestamp.
        holder.mTimeStamp.setText(Formatter.CZFormatter.getInstance().formatDateTime(notification.getCreatedAt()));
        // The notification body is HTML, so it is rendered into styled text rather than shown raw.
        holder.mBody.setText(Html.fromHtml(notification.getHtml()));

        // Either the avatar or the icon is visible, never both: an empty avatar URL selects the
        // module icon, otherwise the contact avatar.
        if (TextUtils.isEmpty(avatarUrl))
        {
            final String icon = notification.getIcon();
            if (!TextUtils.isEmpty(icon))
            {
                final Integer iconResId = sModuleIconResources.get(icon);
                if (iconResId != null)
                {
                    holder.mIcon.setImageResource(iconResId);
                }
            }
            else
            {
                // An empty icon key shows the ic_no_res drawable instead of a module icon.
                holder.mIcon.setImageResource(R.drawable.ic_no_res);
            }
            holder.mAvatar.setVisibility(View.GONE);
            holder.mIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            // The avatar view gets both the URL and the notification's avatar person id.
            holder.mAvatar.load(avatarUrl, notification.getAvatarPersonId());
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mIcon.setVisibility(View.GONE);
        }

        holder.mIcon.setColorFilter(mIconColorFilter);
        // INVISIBLE rather than GONE keeps the indicator's space, so confirmed and unconfirmed
        // rows keep the same layout.
        holder.mUnreadIndicator.setVisibility(notification.isConfirmed() ? View.INVISIBLE : View.VISIBLE);

        holder.mClockIcon.setColorFilter(android.R.color.transparent);

        return rootView;
    }

    //============================================================================================
    // ADAPTER VIEW HOLDER
    //============================================================================================

    public static class ViewHolder
    {
        @BindView(R.id.list_item_notification_avatar)
        public AvatarCircleView mAvatar;

        @BindView(R.id.list_item_notification_icon)
        public ImageView mIcon;

        @BindView(R.id.list_item_notification_text)
        public TextView mBody;

        @BindView(R.id.list_item_notification_date)
        public TextView mTimeStamp;

        @BindView(R.id.list_item_notification_clock_img)
        public ImageView mClockIcon;

        @BindView(R.id.list_item_notification_is_unread_indicator)
        public View mUnreadIndicator;

        public ViewHolder(final View view)
        {
            ButterKnife.bind(this , view);
        }
    }

    //============================================================================================
    // EXPAND PROCESS
    //============================================================================================

    public static class NotificationAvatarPostProcessor implements LoaderResult.PostLoaderProcessor<List<Notification>>
    {
        @Override
        public Object postQueryProcessor(LoaderResult<List<Notification>> results)
        {
            // The output keeps the query's order and size, with one ExpandedNotification per raw
            // notification.
            final List<Notification> notifications = results.mRaw;
            final AdapterResult adapterCollection = new AdapterResult();

            for (final Notification notification : notifications)
            {
                Contact contact = null;
                // A contact is only queried when an avatar person id is present; otherwise the row
                // gets a null contact. This runs one query per such notification.
                if (!TextUtils.isEmpty(notification.getAvatarPersonId()))
                {
                    try
                    {
                        final Content content = Content.get();
                        // Takes the first non-deleted contact whose contact_for_person_id equals
                        // the notification's avatar person id.
                        contact = content.getBaseDao(Contact.class).queryBuilder()
                                .where()
                                .eq("contact_for_person_id", notification.getAvatarPersonId())
                                .and().eq("is_deleted", false)
                                .queryForFirst();
                    }
                    catch (final SQLException e)
                    {
                        // A SQL error becomes unchecked and aborts the whole post-processing pass.
                        throw new RuntimeException(e);
                    }
                }
                adapterCollection.add(new ExpandedNotification(notification, contact));
            }
            return (adapterCollection);
        }
    }
    //============================================================================================
    // QUERIES
    //============================================================================================

    public static boolean isTappable(final String module)
    {
        // Null, empty and "shared" keys are not tappable; for example "calendar" and
        // "share_accept" return true and "shared" returns false.
        return ((!TextUtils.isEmpty(module)) && (!module.equals("shared")));
    }

    /**
     * Unlike the fragment's list query, this one keeps only unconfirmed notifications, still
     * newest first, not deleted and flagged show_in_list.
     */
    public static PreparedQuery<Notification> prepareUnconfirmedQuery()
    {
        try
        {
            final Content content = Content.get();
            return content.getBaseDao(Notification.class).queryBuilder()
                    .orderBy("created_at", false)
                    .where()
                    .eq("confirmed" , false)
                    .and()
                    .eq("is_deleted", false)
                    .and()
                    .eq("show_in_list", true)
                    .prepare();
        }
        catch (final SQLException e)
        {
            // SQL errors while preparing are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
