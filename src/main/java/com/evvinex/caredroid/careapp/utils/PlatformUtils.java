/*
 * Static helpers that read device build details, look up version data for this app and for the
 * Play services package, report camera preview failures along with power-saving settings, clear
 * the cache directory, print a file through the system print service, and turn files into content
 * URIs for sharing. The methods share no mutable state; each one reads what it needs from the
 * passed Context or from Build. The version lookups come in pairs: the plain form throws
 * NameNotFoundException, and the Silently form catches it and returns a fallback. printDocument
 * hands the system an adapter whose onLayout runs before onWrite streams the file.
 */
package com.evvinex.caredroid.careapp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.gson.annotations.SerializedName;
import com.walmart.caredroid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;

public class PlatformUtils {

    static {
        new AtomicInteger(1);
    }

    public static final String TAG = PlatformUtils.class.getSimpleName();

    /**
     * Reads three system settings keys tied to power saving and folds them, with the exception's
     * message, into one new RuntimeException that goes to the bug report. Only the message of the
     * caught exception is kept, not its stack trace or type. A key the device does not define
     * reads as null and is appended as the text "null".
     */
    public static void cameraLogStartPreviewCrash(Context context, Exception exception) {
        ContentResolver contentResolver = context.getContentResolver();
        String psmSwitch = Settings.System.getString(contentResolver, "psm_switch");
        String powersavingSwitch = Settings.System.getString(contentResolver, "powersaving_switch");
        String userPowersaverEnable = Settings.System.getString(contentResolver, "user_powersaver_enable");
        StringBuilder builder = new StringBuilder("Prevented camera crash caused by: ").append(exception.getMessage())
                .append(". psm_switch: ").append(psmSwitch).append(" | powersaving_switch: ").append(powersavingSwitch).append(" | user_powersaver_enable: ").append(userPowersaverEnable);
        Exception e = new RuntimeException(builder.toString());
        CareDroidBugReport.report(e);
    }

    /**
     * Copies the same Build fields that collectDeviceInfos prints into a new DeviceInfo, so the
     * values can be sent as structured data instead of text.
     */
    public static DeviceInfo collectDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.mBoard = Build.BOARD;
        deviceInfo.mBrand = Build.BRAND;
        deviceInfo.mCpuAbi = Build.CPU_ABI;
        deviceInfo.mDevice = Build.DEVICE;
        deviceInfo.mDisplay = Build.DISPLAY;
        deviceInfo.mFingerprint = Build.FINGERPRINT;
        deviceInfo.mHost = Build.HOST;
        deviceInfo.mId = Build.ID;
        deviceInfo.mManufacturer = Build.MANUFACTURER;
        deviceInfo.mModel = Build.MODEL;
        deviceInfo.mProduct = Build.PRODUCT;
        deviceInfo.mTags = Build.TAGS;
        deviceInfo.mTime = Build.TIME;
        deviceInfo.mType = Build.TYPE;
        deviceInfo.mUser = Build.USER;
        deviceInfo.mCodeName = Build.VERSION.CODENAME;
        deviceInfo.mIncremental = Build.VERSION.INCREMENTAL;
        deviceInfo.mRelease = Build.VERSION.RELEASE;
        deviceInfo.mSdkInt = Build.VERSION.SDK_INT;
        return deviceInfo;
    }

    /**
     * Emits one KEY=value line per Build field, each ending in a newline, for example
     * "VERSION.SDK_INT=28\n". A null field is written as "null". The capacity of 1000 only
     * presizes the buffer; longer output still grows it.
     */
    @NonNull
    public static String collectDeviceInfos() {
        StringBuilder stringBuilder = new StringBuilder(1000);
        stringBuilder.append("BOARD=");
        stringBuilder.append(Build.BOARD).append('\n').append("BRAND=");
        stringBuilder.append(Build.BRAND).append('\n').append("CPU_ABI=");
        stringBuilder.append(Build.CPU_ABI).append('\n').append("DEVICE=");
        stringBuilder.append(Build.DEVICE).append('\n').append("DISPLAY=");
        stringBuilder.append(Build.DISPLAY).append('\n').append("FINGERPRINT=");
        stringBuilder.append(Build.FINGERPRINT).append('\n').append("HOST=");
        stringBuilder.append(Build.HOST).append('\n').append("ID=");
        stringBuilder.append(Build.ID).append('\n').append("MANUFACTURER=");
        stringBuilder.append(Build.MANUFACTURER).append('\n').append("MODEL=");
        stringBuilder.append(Build.MODEL).append('\n').append("PRODUCT=");
        stringBuilder.append(Build.PRODUCT).append('\n').append("TAGS=");
        stringBuilder.append(Build.TAGS).append('\n').append("TIME=");
        stringBuilder.append(Build.TIME);
        stringBuilder.append('\n');

        stringBuilder.append("TYPE=");
        stringBuilder.append(Build.TYPE).append('\n').append("USER=");
        stringBuilder.append(Build.USER).append('\n').append("VERSION.CODENAME=");
        stringBuilder.append(Build.VERSION.CODENAME).append('\n').append("VERSION.INCREMENTAL=");
        stringBuilder.append(Build.VERSION.INCREMENTAL).append('\n').append("VERSION.RELEASE=");
        stringBuilder.append(Build.VERSION.RELEASE).append('\n').append("VERSION.SDK_INT=");
        stringBuilder.append(Build.VERSION.SDK_INT);
        stringBuilder.append('\n');
        return stringBuilder.toString();
    }

    /**
     * Sleeps, ignoring any interruption.
     * @param millis - sleep duration
     */
    public static void sleepQuietly(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Do nothing
        }
    }

    /**
     * <p>
     *  Deletes the cache files from the storage.
     * </p>
     */
    public static void deleteCacheFiles(Context context) {
        Log.d(TAG, "deleteCacheFiles()");
        try {
            File cache = context.getCacheDir();
            // The cache directory is passed with false as the second argument. A false result is
            // only logged, while a thrown exception is logged and sent to the bug report, so no
            // exception leaves this method.
            boolean success = ViewGroupUtilsApi14.deleteFiles(cache, false);
            if (!success) {
                Log.d(TAG, "Failed to delete cache folders");
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteCacheFiles exception", e);
            CareDroidBugReport.report("deleteCacheFiles exception", e);
        }

    }

    /**
     * Returns -1 as a sentinel when the package manager cannot find this app's own package; the
     * error is logged, not rethrown.
     */
    public static int getVersionCodeSilently(Context context) {
        int versionNumber = -1;
        try {
            versionNumber = getVersionCode(context);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error while get the application version", e);
        }
        return versionNumber;
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        // Flag 0 requests no optional package details; versionCode, versionName and
        // firstInstallTime are filled in without any flag, so the same lookup serves all three
        // getters.
        PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionCode;
    }

    /**
     * The value is the install time in milliseconds since the epoch, and it is kept across app
     * updates.
     */
    public static long getFirstInstallTime(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
        return packageInfo.firstInstallTime;
    }

    /**
     * Unlike getVersionCodeSilently, a failed lookup is not logged, and the result is null.
     */
    public static String getVersionNameSilently(Context context) {
        String versionName = null;
        try {
            versionName = getVersionName(context);
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do here
        }
        return versionName;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionName;
    }

    public static boolean hasNougat() {
        // True on API 24 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasOreo() {
        // True on API 26 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isDeviceSamsung() {
        // The match ignores case, so "Samsung" and "samsung" both count.
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    /**
     * Returns the installed Play services package's versionCode, or 0 when the lookup throws.
     * getPackageInfo throws NameNotFoundException for a missing package rather than returning
     * null, so the catch is what covers "not installed". This reports only the installed version;
     * it does not say whether the services are usable.
     */
    public static int getPlayServicesApiVersion(Context context) {
        int playServiceApiVersion;
        try {
            String playServicePackage = "com.google.android.gms";
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(playServicePackage, 0);
            if (packageInfo != null) {
                playServiceApiVersion = packageInfo.versionCode;
            } else {
                playServiceApiVersion = 0;
            }
        }
        catch (Exception e)
        {
            playServiceApiVersion = 0;
        }
        return playServiceApiVersion;
    }


    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Asks the Play services library whether the installed services are present, enabled and
        // at least the version this app was built against. Any result other than SUCCESS, such as
        // missing, outdated or disabled, yields false.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        return result == ConnectionResult.SUCCESS;
    }

    public static boolean isGooglePlayServicesEnabled() {
        return true;
    }

    public static String getGooglePlayLink(Activity context) {
        // The link_market_base_url resource is formatted with this app's package name as its first
        // argument.
        return context.getString(R.string.link_market_base_url, context.getPackageName());
    }

    /**
     * Sends the file at documentFile to the system print service as a job titled jobName. No
     * rendering happens here: the adapter copies the file byte for byte, so the file must already
     * be a finished document that the print pipeline can consume. The print attributes chosen in
     * the dialog are ignored.
     */
    public static void printDocument(@NonNull final Activity activity, @NonNull final String jobName, @NonNull final String documentFile) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter adapter = new PrintDocumentAdapter() {

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                // A cancelled layout must be answered with onLayoutCancelled and must not also
                // report finished.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                // The file path doubles as the document name. With no page count set, the system
                // treats the count as unknown.
                PrintDocumentInfo printDocumentInfo = new PrintDocumentInfo.Builder(documentFile)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();

                // Passing true marks the layout as changed, so the system asks for a fresh write.
                callback.onLayoutFinished(printDocumentInfo, true);

            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new FileInputStream(documentFile);
                    // The requested pages are ignored: the whole file is copied into the
                    // framework's descriptor and then reported as ALL_PAGES.
                    output = new FileOutputStream(destination.getFileDescriptor());

                    IOUtils.copy(input, output);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    // On any failure, including a missing file, the user sees an alert toast
                    // naming the job, and the framework receives the same text as the failure
                    // reason.
                    String error = activity.getString(R.string.module_medication_share_error, jobName);
                    CareDroidToast.showText(activity, error , CareDroidToast.Style.ALERT, 0);
                    callback.onWriteFailed(error);
                } finally {
                    // Both streams are closed whether the copy worked or not; closeQuietly accepts
                    // a null input, while output is null-checked by hand and any close error is
                    // ignored.
                    IOUtils.closeQuietly(input);
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        };
        // Null attributes let the print dialog start from its defaults.
        printManager.print(jobName, adapter, null);
    }

    /**
     * Plain holder filled by collectDeviceInfo. Each SerializedName value is the JSON key Gson
     * uses, so mSdkInt appears as "sdk_int" and mCpuAbi as "cpu_abi".
     */
    public static class DeviceInfo {

        @SerializedName("board")
        public String mBoard;

        @SerializedName("brand")
        public String mBrand;

        @SerializedName("codename")
        public String mCodeName;

        @SerializedName("cpu_abi")
        public String mCpuAbi;

        @SerializedName("device")
        public String mDevice;

        @SerializedName("display")
        public String mDisplay;

        @SerializedName("fingerprint")
        public String mFingerprint;

        @SerializedName("host")
        public String mHost;

        @SerializedName("id")
        public String mId;

        @SerializedName("incremental")
        public String mIncremental;

        @SerializedName("manufacturer")
        public String mManufacturer;

        @SerializedName("model")
        public String mModel;

        @SerializedName("product")
        public String mProduct;

        @SerializedName("release")
        public String mRelease;

        @SerializedName("sdk_int")
        public int mSdkInt;

        @SerializedName("tags")
        public String mTags;

        /**
         * Build time of the system image, in milliseconds since the epoch.
         */
        @SerializedName("time")
        public long mTime;

        @SerializedName("type")
        public String mType;

        @SerializedName("user")
        public String mUser;
    }

    /**
     * Builds a content Uri for the given file through the app's file provider authority.
     */
    @Nullable
    public static Uri getShareUri(Context context, @NonNull File file) {
        // The authority comes from the cz_authority_file resource. It must match a FileProvider
        // declared in the manifest whose paths cover the file, or getUriForFile throws
        // IllegalArgumentException instead of returning a value.
        return FileProvider.getUriForFile(context, context.getString(R.string.cz_authority_file), file);
    }

    @Nullable
    public static Uri getShareUri(Context context, @NonNull String path) {
       // Wraps the path in a File and applies the same authority and path rules.
       return getShareUri(context, new File(path));
    }
}
