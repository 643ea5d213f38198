package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ViewGroupUtilsApi14;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedReminder;
import com.evvinex.caredroid.careapp.ui.view.ExtRecyclerView;
import com.evvinex.caredroid.careapp.ui.view.ShowHideCarretTextView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import app.helpers.AppHelper;

/**
 * Adapter of medication elements.
 * Supports binding {@link MedicationItem} which embeds an {@link ExpandedReminder} of medication,
 * or a {@link HeaderItem} which represents the active and
 * inactive headers.
 */
public class MedicationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AdapterExt, ShowHideCarretTextView.OnShowHideClickListener {
    /** The type for active medication cell = active medications. */
    private static final int ITEM_MEDICATION_TYPE = 1;

    /** The type for inactive medication cell = inactive medications. */
    private static final int INACTIVE_ITEM_MEDICATION_TYPE = 2;

    /** The type for headers (active & inactive). */
    private static final int ITEM_HEADER_TYPE = 3;

    /** The type for inactive header (a collapsable header). */
    private static final int ITEM_INACTIVE_HEADER_TYPE = 4;

    /** Inflates list items. */
    public final LayoutInflater mInflater;

    /** List of Items to display in the adapter. */
    public List<Item> mItems;

    /** Click listener on items. */
    public View.OnClickListener mOnClickListener;

    /**
     * String to represent the reminder
     * for a medication as needed by the patient.
     */
    public final String mAsNeededText;

    /** Color of an inactive element. */
    public final int mColorInactive;

    /** Color of an error element. */
    public final int mColorError;

    /** Padding for padded dividers. */
    public final int mPadding;

    /** Warning icon. */
    public Drawable mWarningDrawable;

    /** Greyed warning icon. */
    public Drawable mWarningDrawableGrey;

    /** Module uri, used for analytics. */
    public final Uri mUri;

    /**
     * Constructor.
     */
    public MedicationsAdapter(
            @NonNull Context context,
            @Nullable Uri uri,
            @NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View.OnClickListener onClickListener) {
        mUri = uri;
        mItems = new ArrayList<>();
        mOnClickListener = onClickListener;
        mInflater = CareDroidTheme.from(context);

        Resources resources = context.getResources();
        mAsNeededText = resources.getString(R.string.medication_as_needed);
        mPadding = resources.getDimensionPixelSize(R.dimen.default_margin_small);
        mColorInactive = ContextCompat.getColor(context, R.color.color_inactive);
        mColorError = CareDroidTheme.getInstance().getColorError();
        // Each icon is created separately and then mutated, so tinting one does not change the
        // shared state of other drawables loaded from the same resource.
        VectorDrawableCompat wDrawable = ViewGroupUtilsApi14.createVectorDrawable(context, R.drawable.icon_warning);
        wDrawable.mutate();
        mWarningDrawable = wDrawable;
        VectorDrawableCompat wDrawableG = ViewGroupUtilsApi14.createVectorDrawable(context, R.drawable.icon_warning);
        wDrawableG.mutate();
        mWarningDrawableGrey = wDrawableG;
        // Active medications with an error show the error-colored icon, and inactive ones show the
        // grey icon.
        mWarningDrawable.setTint(mColorError);
        mWarningDrawableGrey.setTint(mColorInactive);
        mLayoutManager = layoutManager;
    }

    /** Pool that contains all active reminder containers (attached viewholder from the parent recycled view). */
    public RecyclerView.RecycledViewPool mActiveRemindersViewPool = new RecyclerView.RecycledViewPool();

    /** Pool that contains all inactive reminder containers (attached viewholder from the parent recycled view). */
    public RecyclerView.RecycledViewPool mInactiveRemindersViewPool = new RecyclerView.RecycledViewPool();

    public RecyclerView.LayoutManager mLayoutManager;

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item type other than the three handled here maps to -1. onCreateViewHolder has no
        // case for -1 and would return a null holder.
        Item item = mItems.get(position);
        int type = -1;
        if (item instanceof MedicationItem) {
            // Active and inactive medications get different view types, so their holders are never
            // recycled into each other. Each type is also set up differently in
            // onCreateViewHolder.
            type = ((MedicationItem) item).mMedicationExpandedReminder.mParent.isActive()
                    ? ITEM_MEDICATION_TYPE : INACTIVE_ITEM_MEDICATION_TYPE;
        } else if (item instanceof HeaderItem) {
            type = ITEM_HEADER_TYPE;

        } else if (item instanceof InactiveHeaderItem) {
            type = ITEM_INACTIVE_HEADER_TYPE;
        }

        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Can occur if binding is performed after loader restart.
        if (mItems == null) {
            return;
        }

        // The same getItemViewType mapping decides which holder cast below is valid.
        switch (getItemViewType(position)) {
            case ITEM_MEDICATION_TYPE:
            case INACTIVE_ITEM_MEDICATION_TYPE: {
                MedicationItem item = (MedicationItem) mItems.get(position);
                MedicationViewHolder medicationViewHolder = (MedicationViewHolder) viewHolder;
                ExpandedReminder<Medication> medicationReminder = item.mMedicationExpandedReminder;
                Medication medication = medicationReminder.mParent;
                // The row's tag carries its ExpandedReminder so the shared click listener can tell
                // which medication was tapped.
                viewHolder.itemView.setTag(R.id.list_item_value, medicationReminder);
                String dosage = medication.getDosage();
                String medicationName = medication.getName() + (TextUtils.isEmpty(dosage)
                        ? "" : AppHelper.concatStrings(" ", dosage));
                medicationViewHolder.mNameView.setText(medicationName);

                // A warning icon will be displayed next to the medication name 
                // when an error is detected in the medication object.
                boolean noErrors = !medication.isAllergic()
                        && medication.isEffective()
                        && !medication.isExpired();

                Drawable warningIcon = noErrors ? null :
                        medication.isActive() ? mWarningDrawable : mWarningDrawableGrey;
                // The drawable is always set, either to an icon or to null, so a recycled row
                // never keeps a previous row's icon.
                medicationViewHolder.mNameView.setCompoundDrawablesWithIntrinsicBounds(
                        warningIcon, null, null, null);

                medicationViewHolder.mSyntheticView.setVisibility(MedicationUtils.needConfirmMedication(medication) ? View.VISIBLE : View.GONE);

                // Reminders show only for active medications that have mShowMedReminders set. In
                // every other case the container is hidden.
                if (medication.isActive() && medication.mShowMedReminders) {
                    // The holder reuses one text list across binds, so it is cleared first to
                    // avoid keeping the previous medication's reminders.
                    medicationViewHolder.mMedReminderTextList.clear();
                    ArrayList<MedicationReminder> reminders = medicationReminder.mParent.getReminders();
                    // "As Needed" is shown when there are no reminders, or when every reminder is
                    // marked DELETED. For example, 2 reminders with both deleted gives count 2 ==
                    // size 2, so "As Needed" shows.
                    boolean noReminder = true;
                    if (!reminders.isEmpty()) {
                        int count = 0;
                        for (MedicationReminder r : reminders) {
                            if (r.getEdition().getOperation() == State.Operation.DELETED) {
                                count++;//count the deleted reminders
                            }
                        }
                        // A single reminder that is not deleted is enough to show the consolidated
                        // reminder texts.
                        boolean allDeleted = (count == reminders.size());
                        noReminder = allDeleted;
                    }
                    if (noReminder) {
                        // Display "As Needed" for medication without reminders| All the reminders was deleted.
                        medicationViewHolder.mMedReminderTextList.add(medicationViewHolder.mAsNeededText);
                        medicationViewHolder.mMedicationRemindersAdapter.mShowIcon = false;
                    } else {
                        // Display the reminder.
                        medicationViewHolder.mMedReminderTextList.addAll(medicationReminder.mConsolidatedFormattedReminders.keySet());
                        medicationViewHolder.mMedicationRemindersAdapter.mShowIcon = true;
                    }
                    // The nested adapter is given the holder's own list by reference and then
                    // refreshed.
                    medicationViewHolder.mMedicationRemindersAdapter.mRemindersTextList = medicationViewHolder.mMedReminderTextList;
                    medicationViewHolder.mMedicationRemindersAdapter.notifyDataSetChanged();
                    medicationViewHolder.mRemindersContainer.setVisibility(View.VISIBLE);
                } else {
                    medicationViewHolder.mRemindersContainer.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(medication.mStatusLabel)) {
                    medicationViewHolder.mPharmStatus.setText(medication.mStatusLabel);
                    medicationViewHolder.mPharmStatus.setVisibility(View.VISIBLE);
                } else {
                    medicationViewHolder.mPharmStatus.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(medication.mInactivationReason)) {
                    medicationViewHolder.mInactivationReason.setText(medication.mInactivationReason);
                    medicationViewHolder.mInactivationReason.setVisibility(View.VISIBLE);
                } else {
                    medicationViewHolder.mInactivationReason.setVisibility(View.GONE);
                }

                //Set the status message for REST errors
                medicationViewHolder.mRestErrorStatusMessage.setVisibility(View.GONE);
                medicationViewHolder.mStatusBackground.setVisibility(View.GONE);
                ViewGroupUtilsApi14.updateStatus(medicationViewHolder.mRestErrorStatusMessage, medicationViewHolder.mStatusBackground, medication);
                break;
            }
            case ITEM_HEADER_TYPE: {
                HeaderItem item = (HeaderItem) mItems.get(position);
                HeaderViewHolder medicationViewHolder = (HeaderViewHolder) viewHolder;

                medicationViewHolder.mHeaderText.setText(item.mTitle);
                medicationViewHolder.mHeaderText.setTextColor(item.mTitleColor);

                medicationViewHolder.mTransferToPharmacy.setText(item.mLinkText);
                // The link's tag carries the target URI for the shared click listener.
                medicationViewHolder.mTransferToPharmacy.setTag(R.id.list_item_value, item.mLinkUri);
                // The pharmacy link is hidden whenever the header has no link text.
                medicationViewHolder.mTransferToPharmacy.setVisibility(TextUtils.isEmpty(item.mLinkText) ? View.GONE : View.VISIBLE);
                break;
            }
            case ITEM_INACTIVE_HEADER_TYPE: {
                InactiveHeaderViewHolder headerViewHolder = (InactiveHeaderViewHolder) viewHolder;
                InactiveHeaderItem item = (InactiveHeaderItem) mItems.get(position);
                // The current position is stored here because onClicked reads it back to find this
                // header.
                headerViewHolder.mShowHideCarretTextView.setTag(R.id.list_item_value, position);
                // The caret state is restored from the item, so expansion survives rebinding and
                // recycling.
                headerViewHolder.mShowHideCarretTextView.setExpanded(item.mExpanded);
                break;
            }
        }
    }

    @Override
    public void onClicked(View view, boolean expanded) {
        // The tag holds the adapter position stored at bind time, so it is only valid while no
        // items have been inserted or removed before this header since that bind.
        int position = (int) view.getTag(R.id.list_item_value);

        // This cast holds only because the tag is set on the inactive header's caret view alone,
        // so the clicked position always points at an InactiveHeaderItem.
        InactiveHeaderItem item = (InactiveHeaderItem) mItems.get(position);
        // The list of inactive item comes just after.
        int inactiveItemsOffset = position + 1;
        item.mExpanded = expanded;
        if (expanded) {
            // This inserts the header's own inactive list at the offset. For example, a header at
            // position 5 with 3 inactive meds fills positions 6 to 8.
            mItems.addAll(inactiveItemsOffset, item.mItems);
            int itemCount = item.mItems.size();
            notifyItemRangeInserted(inactiveItemsOffset, itemCount);
            // The list scrolls to the first revealed inactive row so the expansion is visible.
            mLayoutManager.scrollToPosition(inactiveItemsOffset);
        } else {
            int itemCount = item.mItems.size();
            // This assumes the header's inactive items are still the rows right after it. It
            // removes exactly item.mItems.size() rows, so positions 6 to 8 in the example above.
            List<Item> itemsToRemove = mItems.subList(inactiveItemsOffset, inactiveItemsOffset + itemCount);
            // Clearing the subList view removes the rows from mItems itself, which keeps the list
            // in step with the range notified below.
            itemsToRemove.clear();
            notifyItemRangeRemoved(inactiveItemsOffset, itemCount);
        }
        // Analytics records only the expand action. Collapsing is not tracked.
        if (expanded) {
            JSONObject attributes = new JSONObject();
            Analytics.getInstance().put(attributes, "View",
                "Show inactive");
            Analytics.getInstance().trackModuleViewed("Medication", ModuleUri.isEveryone(mUri), attributes);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int type) {
        RecyclerView.ViewHolder holder = null;

        switch (type) {
            case ITEM_MEDICATION_TYPE:
                // Active rows share mActiveRemindersViewPool, so nested reminder rows can be
                // recycled across all active medication rows.
                holder = new MedicationViewHolder(mInflater.inflate(R.layout.list_item_medication, container, false), new MedicationListRemindersAdapter(mInflater),
                        mAsNeededText, mActiveRemindersViewPool);
                holder.itemView.setOnClickListener(mOnClickListener);
                ((MedicationViewHolder)holder).mInactivationReason.setVisibility(View.GONE);
                break;

            case INACTIVE_ITEM_MEDICATION_TYPE:
                // Inactive rows get a separate pool and are styled once here with the inactive
                // color, extra padding and hidden reminders, because they never show reminders.
                holder = new MedicationViewHolder(mInflater.inflate(R.layout.list_item_medication, container, false),
                        new MedicationListRemindersAdapter(mInflater), mAsNeededText, mInactiveRemindersViewPool);
                holder.itemView.setOnClickListener(mOnClickListener);
                ((MedicationViewHolder)holder).mNameView.setTextColor(mColorInactive);
                ((MedicationViewHolder)holder).mNameView.setPadding(0, mPadding, 0, mPadding);
                ((MedicationViewHolder)holder).mRemindersContainer.setVisibility(View.GONE);
                break;

            case ITEM_HEADER_TYPE:
                holder = new HeaderViewHolder(mInflater.inflate(R.layout.list_item_medication_header, container, false));
                ((HeaderViewHolder) holder).mTransferToPharmacy.setOnClickListener(mOnClickListener);
                break;

            case ITEM_INACTIVE_HEADER_TYPE:
                // The adapter itself is the show/hide listener, so caret clicks come back to
                // onClicked.
                holder = new InactiveHeaderViewHolder(mInflater.inflate(R.layout.list_item_medication_inactive_header, container, false), this);
                break;
        }

        return holder;
    }

    @Override
    public void updateCollection(@Nullable Collection collection) {
        // Reset elements if a new loader has been restarted.
        if (collection == null) {
            // Notifying the data changed will make the recycler view take into account
            // this layout changes.
            mItems.clear();
            notifyDataSetChanged();
        } else {
            // The collection is adopted by reference rather than copied. Later expand and collapse
            // calls change this same list.
            mItems = ((List<Item>) collection);
            notifyDataSetChanged();
        }
    }

    /**
     * View holder of a medication header.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Text to show when this item is a header
         */
        public TextView mHeaderText;

        /** Action transfert to pharmacy */
        public TextView mTransferToPharmacy;

        /**
         * Constructor.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);

            mHeaderText = ViewUtils.findById(itemView, R.id.list_item_medication_header);
            mTransferToPharmacy = itemView.findViewById(R.id.list_item_medication_header_link);
        }
    }

    /**
     * View holder of the inactive medications header.
     */
    public static class InactiveHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Text to show when this item is a header
         */
        public ShowHideCarretTextView mShowHideCarretTextView;

        /**
         * Constructor.
         */
        public InactiveHeaderViewHolder(View itemView, ShowHideCarretTextView.OnShowHideClickListener listener) {
            super(itemView);

            mShowHideCarretTextView = ViewUtils.findById(itemView, R.id.list_item_medication_inactive_header);
            mShowHideCarretTextView.setListener(listener);
        }
    }

    /**
     * View holder of a medication item.
     */
    public static class MedicationViewHolder extends RecyclerView.ViewHolder {
        /** Name of the medication. */
        public TextView mNameView;

        /** Synthetic medication flag. */
        public TextView mSyntheticView;

        /**
         * Recycler view that holds the reminders
         */
        public ExtRecyclerView mRemindersContainer;

        /** The adapter that will display all present reminders */
        public MedicationListRemindersAdapter mMedicationRemindersAdapter;

        /** Inactivation reason */
        public TextView mInactivationReason;

        /**
         * String to represent the reminder
         * for a medication as needed by the patient.
         */
        public String mAsNeededText;

        /** Displays the status message for REST errors */
        public TextView mRestErrorStatusMessage;

        /** For medication status background color */
        public View mStatusBackground;

        /** Status label of the medication */
        public TextView mPharmStatus;

        /** Texts of the reminders displayed for the medication. */
        public List<String> mMedReminderTextList;

        /**
         * Constructor.
         *
         * @param itemView The view.
         */
        public MedicationViewHolder(View itemView, MedicationListRemindersAdapter adapter,
                                     String asNeededText, RecyclerView.RecycledViewPool viewPool) {
            super(itemView);

            mNameView = ViewUtils.findById(itemView, R.id.list_item_medication_name);
            mSyntheticView = itemView.findViewById(R.id.list_item_medication_synthetic);
            mRemindersContainer = itemView.findViewById(R.id.list_item_medication_reminders_container);
            mRemindersContainer.setLocked(true);
            Context context = itemView.getContext();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            mRemindersContainer.setLayoutManager(linearLayoutManager);
            // The row's nested reminder list draws its holders from the pool passed in, which is
            // shared by all rows of the same type.
            mRemindersContainer.setRecycledViewPool(viewPool);
            mInactivationReason = itemView.findViewById(R.id.list_item_medication_inactivation_reason);
            mPharmStatus = itemView.findViewById(R.id.list_item_medication_pharm_status);
            //REST errors
            mStatusBackground = itemView.findViewById(R.id.list_item_medication_status);
            mRestErrorStatusMessage = itemView.findViewById(R.id.list_item_medication_status_message);
            mMedicationRemindersAdapter = adapter;
            mMedReminderTextList = new ArrayList<>();
            // The adapter is attached once at creation. Each bind only swaps its text list and
            // refreshes it.
            mRemindersContainer.setAdapter(mMedicationRemindersAdapter);
            mAsNeededText = asNeededText;
        }
    }

    /**
     * Class used that extends a part of the behavior of the {@link Medication}.
     * At the opposite of {@link Medication},
     * which is persisted in databse, it holds the reminders computed
     * in a beautified/string way.
     */
    public static class MedicationItem extends Item {
        /**
         * Expanded reminder (a more powerful reminder as formatting is available).
         */
        public ExpandedReminder<Medication> mMedicationExpandedReminder;

        public static class Builder extends Item.Builder<MedicationItem> {
            /** Constructor. */
            public Builder() {
                super(new MedicationItem());
            }
        }
    }

    /**
     * Class used to contain all medications inactive in order to display them separately.
     */
    public static class InactiveHeaderItem extends Item {
        /** The list of Inactive medication items */
        public List<MedicationItem> mItems;
        public boolean mExpanded;

        public static class Builder extends Item.Builder<InactiveHeaderItem> {

            /** Constructor. */
            public Builder() {
                super(new InactiveHeaderItem());
            }
        }
    }

    /**
     * Class used to describe header item. Allows to set a title header.
     */
    public static class HeaderItem extends Item {
        // The header title
        public String mTitle;
        public int mTitleColor = Color.BLACK;
        public String mLinkText;
        public Uri mLinkUri;

        public static class Builder extends Item.Builder<HeaderItem> {
            /** Constructor. */
            public Builder() {
                super(new HeaderItem());
            }
        }
    }

    /**
     * Represents an element of the recycler view. Used to populate
     * all medications and medication headers.
     */
    public abstract static class Item {
        /** Should a divider be drawn with this recycler view item. */
        public boolean mDrawDivider;

        /** Padding for divider. */
        public Rect mDividerPadding;

        /** Item space. */
        public Rect mSpace;

        /** Item space color. */
        @ColorInt public int mSpaceColor;

        /** Base builder class used to build an element of the adapter. */
        public static abstract class Builder<ITEM extends Item> {
            /** Item under creation of the builder. */
            public ITEM mItem;

            /**
             * Constructor.
             */
            public Builder(ITEM item) {
                mItem = item;
            }
        }
    }

    public static class MedicationsPostProcessor implements LoaderResult.PostLoaderProcessor<List<Medication>> {
        /**
         * A weak reference to a context.
         */
        public WeakReference<Context> mContextRef;

        /**
         * Current identifier for which the medications will be fetched.
         */
        public final long mPersonId;

        /**
         * Label for the other medications section
         */
        public final String mOtherMedsLabel;

        /**
         * Label for the pharmacy medications section
         */
        public final String mEvviNexPharmacyMedsLabel;

        /** Padding for padded dividers. */
        public final int mPadding;

        /** Color for the background. */
        public final int mBackgroundColor;
        public final int mColorGrey;
        public final int mColorPurple;

        /**
         * {@link ExpandedReminder.ReminderProvider} that will be used to build the
         * {@link ExpandedReminder}.
         */
        public final ExpandedReminder.ReminderProvider<Medication> mReminderProvider;

        public final List<MedicationItem> mActivePharmacyMeds = new ArrayList<>();
        public final List<MedicationItem> mActiveOtherMeds = new ArrayList<>();
        public final List<MedicationItem> mInactiveMeds = new ArrayList<>();


        public boolean mMedScannerActive;

        /**
         * Only a weak reference to the context is kept. If the context is gone at processing time,
         * an empty list is returned.
         */
        public MedicationsPostProcessor(Context context, long personId, ExpandedReminder.ReminderProvider<Medication> reminderProvider) {
            mContextRef = new WeakReference<>(context);
            mPersonId = personId;
            mReminderProvider = reminderProvider;

            Resources resources = context.getResources();
            mEvviNexPharmacyMedsLabel = resources.getString(R.string.list_item_medication_header_pharmacy_medications);
            mOtherMedsLabel = resources.getString(R.string.list_item_medication_header_filling_elsewhere);
            mPadding = resources.getDimensionPixelSize(R.dimen.default_margin_small);
            mBackgroundColor = ContextCompat.getColor(context, R.color.color_background);
            mColorGrey = context.getColor(R.color.color_on_surface_variant);
            mColorPurple = context.getColor(R.color.purple100);
            mMedScannerActive = true;
        }

        @Override
        public Object postQueryProcessor(LoaderResult loaderResult) {
            final Content content = Content.get();
            List<Medication> originRaw = (List<Medication>) loaderResult.mRaw;
            List<Item> itemArrayList = new ArrayList<>();

            // The three grouping lists are fields that are reused on every run, so they are
            // emptied before the results are rebuilt.
            mActiveOtherMeds.clear();
            mActivePharmacyMeds.clear();
            mInactiveMeds.clear();

            /** Patient context for which medication are displayed. */
            final Context context = mContextRef.get();
            // With no context no items can be built, so an empty list is returned. The scanner
            // flag is not updated in this case.
            if (context == null) {
                return itemArrayList;
            }

            try {
                SettingsDao settingsDao = (SettingsDao) content.getBaseDao(Settings.class);
                QueryBuilder<Settings, Long> settingsQueryBuilder = settingsDao.queryBuilder();
                //noinspection unchecked
                settingsQueryBuilder.where().eq("person_local_id", mPersonId);
                // The settings row for this person gives the user's time zone. If there is no row
                // or no zone, tz stays null.
                Settings settings = settingsDao.queryForFirst(settingsQueryBuilder.prepare());
                Date now = new Date();

                // Computes users tz locally
                String tz = null;
                if (settings != null && !TextUtils.isEmpty(settings.getTimeZone())) {
                    TimeZone timeZone = TimeZone.getTimeZone(settings.getTimeZone());
                    // The short name follows daylight time as of now, so the same zone can give
                    // different labels in summer and in winter.
                    tz = timeZone.getDisplayName(timeZone.inDaylightTime(now), TimeZone.SHORT);
                }

                if (originRaw != null) {
                    // Medications pending scan confirmation come first.
                    Collections.sort(originRaw, (o1, o2) -> Boolean.compare(o2.pendingScanConfirmation(), o1.pendingScanConfirmation()));
                    for (Medication medication : originRaw) {
                        ExpandedReminder<Medication> medicationReminder =
                                new ExpandedReminder<>(context, tz, medication, mReminderProvider);

                        MedicationItem.Builder itemBuilder = new MedicationItem.Builder();
                        itemBuilder.mItem.mMedicationExpandedReminder = medicationReminder;
                        itemBuilder.mItem.mDrawDivider = true;
                        // Medication dividers are inset on the left only, by the small margin.
                        itemBuilder.mItem.mDividerPadding = new Rect(mPadding, 0, 0, 0);
                        MedicationItem item = itemBuilder.mItem;

                        // Populates reminders into active or inactive recycler view list.
                        if (medication.isActive()) {
                            // Active medications are split by mLockedByPharmacy into pharmacy and
                            // other groups. Inactive ones go into a single group.
                            if (medication.mLockedByPharmacy) {
                                mActivePharmacyMeds.add(item);
                            } else {
                                mActiveOtherMeds.add(item);
                            }
                        } else {
                            mInactiveMeds.add(item);
                        }
                    }
                }
                // The resulting order is: pharmacy header and meds, then the other header, then
                // the other meds, then the inactive header and, if expanded, the inactive meds.
                if (!mActivePharmacyMeds.isEmpty()) {
                    // Header for active pharmacy medications.
                    HeaderItem.Builder pharmacyHeaderBuilder = new HeaderItem.Builder();
                    pharmacyHeaderBuilder.mItem.mTitle = mEvviNexPharmacyMedsLabel;
                    pharmacyHeaderBuilder.mItem.mTitleColor = mColorPurple;
                    itemArrayList.add(pharmacyHeaderBuilder.mItem);
                    // Items for active medications
                    itemArrayList.addAll(mActivePharmacyMeds);
                }
                // The "filling elsewhere" header is added only when pharmacy meds are also shown.
                // If every active med is in the other group, those meds are listed with no header.
                if (!mActiveOtherMeds.isEmpty() && !mActivePharmacyMeds.isEmpty()) {
                    // Adding header only if there is at least one element.
                    HeaderItem.Builder otherHeaderBuilder = new HeaderItem.Builder();
                    otherHeaderBuilder.mItem.mTitle = mOtherMedsLabel;
                    otherHeaderBuilder.mItem.mTitleColor = mColorGrey;
                    otherHeaderBuilder.mItem.mDrawDivider = true;
                    itemArrayList.add(otherHeaderBuilder.mItem);
                }
                if (!mActiveOtherMeds.isEmpty()) {
                    // Items for active medications
                    itemArrayList.addAll(mActiveOtherMeds);
                }
                if (!mInactiveMeds.isEmpty()) {
                    // There is nothing active, then we directly show inactive meds
                    boolean expand = mActiveOtherMeds.isEmpty() && mActivePharmacyMeds.isEmpty();
                    // Header for inactive medications
                    InactiveHeaderItem.Builder inactiveHeaderBuilder = new InactiveHeaderItem.Builder();
                    // The header keeps the inactive items it owns, so it can insert or remove them
                    // when expanded or collapsed.
                    inactiveHeaderBuilder.mItem.mItems = mInactiveMeds;
                    inactiveHeaderBuilder.mItem.mExpanded = expand;
                    // The space above the inactive header is filled with the background color.
                    inactiveHeaderBuilder.mItem.mSpace = new Rect(0, mPadding, 0, 0);
                    inactiveHeaderBuilder.mItem.mSpaceColor = mBackgroundColor;
                    itemArrayList.add(inactiveHeaderBuilder.mItem);
                    // Items for inactive medications
                    if (expand) {
                        itemArrayList.addAll(mInactiveMeds);
                    }
                }
            } catch (Exception e) {
                // On any failure, the error is reported and whatever items were already added are
                // still returned.
                CareDroidBugReport.report("Failed to build the expanded medication list", e);
            }

            // The scanner flag is refreshed on every run that has a context, even after a failure
            // above.
            mMedScannerActive = MedicationUtils.isMedicationScannerActivated(content, mPersonId);

            return itemArrayList;
        }
    }
}
