/*
 * Shows an alert that explains why a permission is needed, built from a static table keyed by an
 * integer rationale type passed in the arguments. Callers put KEY_RATIONALE_TYPE and, optionally,
 * KEY_URI into the arguments, then call show. onCreateDialog looks the type up in DIALOG_REGISTRY
 * and fills in the message, title, icon and each button whose string id is not zero. A button tap
 * reports the URI to the current Listener and dismisses the dialog. The listener is either
 * assigned to mCallback directly or taken from the host activity in onAttach, and onDetach
 * restores the no-op fallback.
 */
package com.evvinex.caredroid.careapp.ui.common.permissions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.walmart.caredroid.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Generic permission rationale dialog.
 */
public class PermissionRationaleDialogFragment extends PatchedDialogFragment {

    /**
     * Used as the fragment tag in show and as the prefix for the argument keys below.
     */
    public static final String TAG = PermissionRationaleDialogFragment.class.getCanonicalName();

    /**
     * Argument key holding the int that selects the DIALOG_REGISTRY entry to display.
     */
    public static final String KEY_RATIONALE_TYPE = Authorities.createKeyConst(TAG, "rationaleType");

    /**
     * Optional argument key for a Uri that is handed back to the listener on either button; when
     * it is absent, listeners receive Uri.EMPTY.
     */
    public static final String KEY_URI = Authorities.createKeyConst(TAG, "key_uri");

    /**
     * These ids are the registry keys, and a type can only be shown if it has an entry. The values
     * are not declared in numeric order: 8 is declared before 7.
     */
    public static final int PERMISSION_RATIONALE_ID_MED_SCAN = 1;
    public static final int PERMISSION_RATIONALE_ID_CARD_SCAN = 2;
    public static final int PERMISSION_RATIONALE_ORDER_INSURANCE_SCAN = 3;
    public static final int PERMISSION_RATIONALE_ORDER_DLICENSE_SCAN = 4;
    public static final int PERMISSION_RATIONALE_ID_CAM_PERM_PERM_DENIED = 5;
    public static final int PERMISSION_RATIONALE_ID_AUTOFILL_EMAIL_PERM = 6;
    public static final int PERMISSION_RATIONALE_ID_TRACKER_PRINT = 8;
    public static final int PERMISSION_RATIONALE_ID_CAM_PERM_POST_PERM_DENIED = 7;

    /**
     * Lookup from rationale type to its strings and icon, filled once when the class loads.
     */
    public static final Map<Integer, DialogInfo> DIALOG_REGISTRY;
    static {
        final Map<Integer, DialogInfo> dialogs = new HashMap<>();

        // Arguments run message, title, negative button, positive button, icon.
        dialogs.put(PERMISSION_RATIONALE_ID_MED_SCAN,
                new DialogInfo(R.string.dialog_permission_rationale_med_scan,
                        R.string.dialog_permission_rationale_med_scan_title,
                        R.string.dialog_permission_rationale_med_scan_negative_btn,
                        R.string.dialog_permission_rationale_med_scan_positive_btn,
                        R.drawable.illustration_permissions_camera));

        dialogs.put(PERMISSION_RATIONALE_ID_CARD_SCAN,
                new DialogInfo(R.string.dialog_permission_rationale_card_scan,
                        R.string.dialog_permission_rationale_are_you_sure,
                        R.string.dialog_permission_rationale_cancel,
                        R.string.dialog_permission_rationale_card_scan_negative_btn,
                        R.drawable.illustration_permissions_camera));

        dialogs.put(PERMISSION_RATIONALE_ORDER_INSURANCE_SCAN,
                new DialogInfo(R.string.dialog_permission_rationale_order_insurance_scan,
                        R.string.dialog_permission_rationale_are_you_sure,
                        R.string.dialog_permission_rationale_cancel,
                        R.string.dialog_permission_rationale_try_again,
                        R.drawable.illustration_permissions_camera));

        dialogs.put(PERMISSION_RATIONALE_ORDER_DLICENSE_SCAN,
                new DialogInfo(R.string.dialog_permission_rationale_order_drivers_license_scan,
                        R.string.dialog_permission_rationale_oops_try_again,
                        R.string.dialog_permission_rationale_cancel,
                        R.string.dialog_permission_rationale_try_again,
                        R.drawable.illustration_permissions_camera));

        dialogs.put(PERMISSION_RATIONALE_ID_CAM_PERM_PERM_DENIED,
                new DialogInfo(R.string.dialog_permission_rationale_cam_permission_permanently_denied_message,
                        R.string.dialog_permission_rationale_cam_permission_permanently_denied_title,
                        R.string.dialog_permission_rationale_cancel,
                        R.string.dialog_permission_rationale_try_again,
                        R.drawable.illustration_permissions_camera_unavailable));

        // The negative text is 0, so this variant gets only a positive button and the user can
        // only accept.
        dialogs.put(PERMISSION_RATIONALE_ID_AUTOFILL_EMAIL_PERM,
                new DialogInfo(R.string.dialog_pre_permission_rationale_autofill_email_message,
                        R.string.dialog_pre_permission_rationale_autofill_email_title,
                        0,
                        R.string.dialog_permission_rationale_got_it,
                        R.drawable.ic_owl_icon));

        dialogs.put(PERMISSION_RATIONALE_ID_CAM_PERM_POST_PERM_DENIED,
                new DialogInfo(R.string.dialog_post_permission_rationale_autofill_email_message,
                        R.string.dialog_post_permission_rationale_autofill_email_title,
                        R.string.dialog_permission_rationale_cancel,
                        R.string.dialog_permission_rationale_try_again,
                        R.drawable.ic_owl_icon));

        dialogs.put(PERMISSION_RATIONALE_ID_TRACKER_PRINT,
                new DialogInfo(R.string.dialog_permission_rationale_tracker_print,
                        R.string.dialog_permission_rationale_are_you_sure,
                        R.string.dialog_permission_rationale_cancel,
                        R.string.dialog_permission_rationale_try_again,
                        R.drawable.illustration_rounded_trackers));

        // Wrapped read-only so callers can read the shared table but cannot add or replace
        // entries.
        DIALOG_REGISTRY = Collections.unmodifiableMap(dialogs);
    }

    /**
     * Receives the user's choice together with the URI stored under KEY_URI.
     */
    public interface Listener {

        /**
         * No-op listener used whenever no real one is attached, so the click handlers can call
         * mCallback without a null check.
         */
        Listener FALLBACK = new Listener() {
            @Override
            public void onPermissionRationaleAccepted(@NonNull Uri localUri) {
            }

            @Override
            public void onPermissionRationaleDenied(@NonNull Uri localUri) {
            }
        };

        void onPermissionRationaleAccepted(@NonNull Uri localUri);
        void onPermissionRationaleDenied(@NonNull Uri localUri);
    }

    /**
     * Starts as FALLBACK; a listener assigned here before attach takes precedence over the host
     * activity.
     */
    @NonNull
    public Listener mCallback = Listener.FALLBACK;

    /**
     * Calls the listener first and then dismisses, so the choice is reported before the dialog
     * goes away.
     */
    public DialogInterface.OnClickListener mNegativeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mCallback.onPermissionRationaleDenied(getKeyLocalUri());
            dialog.dismiss();
        }
    };

    public DialogInterface.OnClickListener mPositiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mCallback.onPermissionRationaleAccepted(getKeyLocalUri());
            dialog.dismiss();
        }
    };

    /**
     * Returns the KEY_URI argument, or Uri.EMPTY when the key is missing; arguments must have been
     * set before any click.
     */
    @NonNull
    public final Uri getKeyLocalUri() {
        return (getArguments().containsKey(KEY_URI))
                ? (Uri) getArguments().getParcelable(KEY_URI)
                : Uri.EMPTY;
    }

    /**
     * Adopts the host as listener only if it implements Listener and no other listener was set, so
     * a directly assigned mCallback is not overwritten.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener && mCallback == Listener.FALLBACK)
            mCallback = (Listener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final int rationaleId = getArguments().getInt(KEY_RATIONALE_TYPE);
        final ComponentAlertDialogBuilder componentDialogBuilder
                = new ComponentAlertDialogBuilder(getActivity());

        // The type selects one DialogInfo; for example, 6 yields the autofill email texts with a
        // single button.
        final DialogInfo dialogSpec = DIALOG_REGISTRY.get(rationaleId);

        componentDialogBuilder.setMessage(dialogSpec.mRationaleText);
        componentDialogBuilder.setTitle(dialogSpec.mRationaleTitle);

        // Buttons are optional: a 0 resource id skips the call, so entry 6 shows only its positive
        // button.
        if (dialogSpec.mPositiveText != 0) {
            componentDialogBuilder.setPositiveButton(dialogSpec.mPositiveText, mPositiveClickListener);
        }

        if (dialogSpec.mNegativeText != 0) {
            componentDialogBuilder.setNegativeButton(dialogSpec.mNegativeText, mNegativeClickListener);
        }
        componentDialogBuilder.setIcon(dialogSpec.mIcon);

        // Back presses and outside taps do not dismiss it, so it closes only through a button that
        // has already notified the listener.
        setCancelable(false);

        return componentDialogBuilder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference means a detached fragment neither holds the activity nor
        // calls into it.
        mCallback = Listener.FALLBACK;
    }

    /**
     * Resource ids for one dialog variant; either button id may be 0 to leave that button out.
     */
    public static class DialogInfo {
        public final int mRationaleText;
        public final int mRationaleTitle;
        public final int mNegativeText;
        public final int mPositiveText;
        public final int mIcon;

        public DialogInfo(int rationaleText, int rationaleTitle, int negativeText,
                int positiveText, int illustration) {

            mRationaleText = rationaleText;
            mRationaleTitle = rationaleTitle;
            mNegativeText = negativeText;
            mPositiveText = positiveText;
            mIcon = illustration;
        }
    }

    /**
     * Adds the fragment without a container view, which is how a dialog fragment is shown.
     * commitAllowingStateLoss avoids the exception raised when committing after the host has saved
     * its state, at the cost that the dialog may not come back after the state is restored.
     */
    public void show(@NonNull FragmentManager manager) {
        final FragmentTransaction transaction = manager.beginTransaction()
            .add(this, TAG);
        transaction.commitAllowingStateLoss();
    }
}
