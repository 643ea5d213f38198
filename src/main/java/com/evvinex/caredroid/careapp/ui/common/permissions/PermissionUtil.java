package com.evvinex.caredroid.careapp.ui.common.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * Returns true only if every listed permission is permanently denied; an empty list yields
     * true.
     */
    public static boolean allPermissionsPermanentlyDenied(@NonNull final Activity activity,
            final String... permissions) {

        for (String permission : permissions) {
            if (!permissionPermanentlyDenied(activity, permission))
                return false;
        }
        return true;
    }

    /**
     * Check if a permission has already been permanently denied by the user.
     *
     * @return {@code true} denied permission, {@code false} otherwise
     *
     */
    public static boolean permissionPermanentlyDenied(@NonNull final Activity context,
            @NonNull final String permission) {

        // If we don't have permission, and should show the rationale, it means that the user
        // has denied the permission. Yet this is not sufficient, since he may have denied it
        // in the past during a session and will be presented with the system dialog to ask
        // the permission again. Hence when he has denied this permission once and checked
        // the "Don't ask again" and we ask the permission, we will simply get a PERMISSION_DENIED
        // without any chance to get show a system dialog.
        boolean alreadyAsked = false;

        // A granted permission is never treated as denied.
        if (!hasPermissions(context, permission)) {
            // The parameter is declared as Activity, so this branch always runs and the Fragment
            // and exception branches are never reached.
            if (context instanceof Activity) {
                alreadyAsked = ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
            } else if ((Object) context instanceof Fragment) {
                alreadyAsked = ((Fragment) (Object) context).shouldShowRequestPermissionRationale(permission);
            } else {
                throw new IllegalArgumentException("Object was neither an Activity nor a Fragment.");
            }

            // Without the permission and with no rationale to show, the system will not prompt
            // again. A permission never yet requested gives the same result.
            return !alreadyAsked;
        }

        return false;
    }

    /**
     * True only if every permission is granted; with no permissions it returns true.
     */
    public static boolean hasPermissions(@NonNull final Context context, final String... permissions){
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }

        }
        return true;
    }

    /**
     * Request a permission; this will do nothing if the permission was already granted
     */
    public static void requestPermission(@NonNull final Activity activity, @NonNull final String permission,
                                         final int requestCode) {
        if (!hasPermissions(activity, permission)) {
            // Result arrives in onRequestPermissionsResult with this requestCode.
            ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
        }
    }
}
