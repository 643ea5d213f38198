/*
 * Shared base for the tabs of the medication viewer. It finds its callbacks among its parent
 * fragments, prepares theme colors and a tinted warning icon, and builds the created-on and
 * edited-on captions from the current medication. Subclasses supply content through the abstract
 * methods. onViewCreated calls refreshView, then fades the content in on the first view creation
 * or shows it at once afterwards. When no ancestor provides the callbacks, no-op fallbacks stand
 * in, so getMedication returns null and both caption methods return null.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import org.joda.time.DateTime;

/**
 * Base class for medication tabs
 */
public abstract class BaseMedicationViewerTab extends BaseFragment
{
    @NonNull
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @NonNull
    public MedicationViewerTabCallbacks mViewerTabCallbacks = MedicationViewerTabCallbacks.FALLBACK;

    public boolean mFirstLoad = true;

    /**
     * Parses a server date string to a LocalDate, formats it as MM/DD/YY and substitutes it into
     * the format string resource with.
     */
    @NonNull
    public String formatDate(int with, String date) {
        return String.format(getResources().getString(with),
                DateUtils.formatMMDDYY(DateUtils.parseServerDateToLocalDate(date)));
    }

    /**
     * Returns null when there is no medication or its creation time is empty. Otherwise it formats
     * the creation time by culture. With an author attached, it fills the created-by template with
     * the name from Contact.resolveNameFromSession, given the author id, the session person id,
     * the author's best-fit name and R.string.you. Without an author, it fills the plain created
     * template.
     */
    @Nullable
    public String getCreatedOnText() {
        final Medication medication = mViewerTabCallbacks.getMedication();
        String result = null;
        if (medication != null && !TextUtils.isEmpty(medication.getCreatedAt())) {
            final String formattedDate = DateUtils.formatDateByCulture(new DateTime(medication.getCreatedAt()));
            if (medication.mCreatedByAuthor != null) {
                result = getString(R.string.module_medication_viewer_detail_med_info_date_created_by_value,
                        Contact.resolveNameFromSession(getContext(), medication.getAuthorId(), SessionController.getInstance().getPersonId(),
                                medication.mCreatedByAuthor.getBestFitName(), R.string.you), formattedDate);
            } else {
                result = getString(R.string.module_medication_viewer_detail_med_info_date_created_value, formattedDate);
            }
        }
        return result;
    }

    /**
     * Same steps as getCreatedOnText, using the update time, the editing author id and the edited
     * templates.
     */
    @Nullable
    public String getEditedOnText() {
        final Medication medication = mViewerTabCallbacks.getMedication();
        String result = null;
        if (medication != null && !TextUtils.isEmpty(medication.getUpdateAt())) {
            final String formattedDate = DateUtils.formatDateByCulture(new DateTime(medication.getUpdateAt()));
            if (medication.mEditedByAuthor != null) {
                result = getString(R.string.module_medication_viewer_detail_med_info_date_edited_by_value,
                        Contact.resolveNameFromSession(getContext(), medication.getUpdatedAuthorId(), SessionController.getInstance().getPersonId(),
                                medication.mEditedByAuthor.getBestFitName(), R.string.you), formattedDate);
            } else {
                result = getString(R.string.module_medication_viewer_detail_med_info_date_edited_value, formattedDate);
            }

        }
        return result;
    }

    @Nullable
    public Drawable mWarningDrawable;

    @ColorInt
    public int mColorReport;

    @ColorInt
    public int mColorAccent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colors are read from the theme once per onCreate, so a theme change reaches this tab
        // only when the fragment is created again.
        mColorReport = CareDroidTheme.getInstance().getColorError();
        mColorAccent = CareDroidTheme.getInstance().getColorSecondary();
        mWarningDrawable = getResources().getDrawable(R.drawable.icon_warning);
        // SRC_ATOP paints the theme error color over the icon's opaque pixels only, keeping its
        // shape while replacing its color.
        if (mWarningDrawable != null) {
            mWarningDrawable.setColorFilter(CareDroidTheme.getInstance().getTheme().mColorError,
                    PorterDuff.Mode.SRC_ATOP);
        }

        final Fragment parentFragment = getParentFragment();
        // The parent must be null or implement ModuleCallback, otherwise this cast throws
        // ClassCastException; a null parent leaves the no-op fallback in place.
        ModuleCallback moduleCallback = (ModuleCallback) parentFragment;
        mCallback = moduleCallback != null ? moduleCallback : ModuleCallback.Fallback.INSTANCE;

        // Walks up the ancestor chain and takes the nearest fragment implementing
        // MedicationViewerTabCallbacks; e.g. if only the grandparent implements it, the parent is
        // skipped and the grandparent is used.
        Fragment fragment = parentFragment;
        MedicationViewerTabCallbacks callback = null;
        while (fragment != null) {
            if (fragment instanceof MedicationViewerTabCallbacks) {
                callback = (MedicationViewerTabCallbacks) fragment;
                break;
            }
            fragment = fragment.getParentFragment();
        }
        mViewerTabCallbacks = callback != null ? callback : MedicationViewerTabCallbacks.FALLBACK;
    }

    //*********************************************************************************************
    // MEDICATION CALL
    //*********************************************************************************************

    @NonNull
    public abstract String getAnalyticsName();

    /**
     * @return false if content has not changed, true otherwise
     */
    public abstract boolean contentHasChanged();

    public abstract boolean resolveContent() throws Exception;

    public abstract void refreshView();

    public abstract void reloadContent();

    /**
     * Root view kept so onViewCreated and the fade animation can change its alpha and visibility.
     */
    public View mContentView;

    @Nullable
    @Override
    public BaseScrollableContainer getScrollableContainer()
    {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mContentView = super.onCreateView(inflater, container, savedInstanceState);
        // On the first load the content starts hidden and fully transparent so the fade begins
        // from nothing. onViewCreated clears mFirstLoad, so a later view recreation for the same
        // fragment instance skips this.
        if (mFirstLoad) {
            mContentView.setAlpha(0f);
            mContentView.setVisibility(View.GONE);
        }
        return mContentView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // refreshView runs before the content is revealed, so the fade shows already populated
        // views.
        refreshView();

        if (mFirstLoad) {
            mFirstLoad = false;
            // Delay and duration both equal the short animation time; if that is 200 ms, the fade
            // waits 200 ms after start() and finishes at 400 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mContentView, View.ALPHA, 0f, 1f);
            animator.setStartDelay(ViewUtils.getShortAnimTime(getActivity()));
            animator.setDuration(ViewUtils.getShortAnimTime(getActivity()));
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The view may be destroyed or the fragment detached during the start delay,
                    // so visibility changes only while both still exist.
                    if (getView() != null && isAdded() && mContentView != null) {
                        mContentView.setVisibility(View.VISIBLE);
                    }
                }
            });
            animator.start();
        } else {
            // Later view creations show the content fully opaque without any animation.
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setAlpha(1f);
        }
    }

    /**
     * Pairs a bundle key with the edit parameters to be stored under it; both are final and
     * required to be non-null.
     */
    public static class EditArgument {
        @NonNull
        public final String mBundleKey;

        @NonNull
        public final MedicationEditFragment.Parameters mBundleValue;

        public EditArgument(@NonNull String bundleKey, @NonNull MedicationEditFragment.Parameters bundleValue) {
            mBundleKey = bundleKey;
            mBundleValue = bundleValue;
        }
    }

    @Nullable
    public EditArgument mEditArgument;

    /**
     * Implemented by an ancestor fragment of the tab; FALLBACK returns null from both getters and
     * ignores editAsked.
     */
    public interface MedicationViewerTabCallbacks {
        @NonNull
        MedicationViewerTabCallbacks FALLBACK = new MedicationViewerTabCallbacks() {
            @Nullable
            @Override
            public Medication getMedication() {
                return null;
            }
            @Override
            public void editAsked() {
            }
            @Override
            public Person getPerson() {
                return null;
            }
        };

        @Nullable
        Medication getMedication();
        void editAsked();

        Person getPerson();
    }
}
