package com.evvinex.caredroid.careapp.ui.modules;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.activity.BaseCaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityJoinFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.utils.Base64Utils;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builder class which allows building {@link Uri} relative to CareDroid app. All module uris are
 * built based on {@link CareDroidAuthorities#BASE_UI_CONTENT_URI}.
 * <p/>
 * Bellow are examples of builders types which are available, to build uris, depending on the desired type:<br>
 * - {@link ModuleUri#newBuilder()}<br>
 * - {@link ModuleUri#forPerson(long)}<br>
 * - {@link ModuleUri#forEveryone()}
 */
public final class ModuleUri {
    public final static String TAG = ModuleUri.class.getSimpleName();

    // region> CONSTANTS

    public final static String KEY_BUNDLE_PARCELABLE_ARGUMENT = Authorities.createKeyConst(ModuleUri.class.getSimpleName(), ".bundle.parcelable_arguments");
    public final static String KEY_BUNDLE_SERIALIZABLE_ARGUMENT = Authorities.createKeyConst(TAG, ".bundle.serializable_arguments");

    private final static String KEY_ACTION = "action";
    private final static String KEY_ACTION_PARAMETER = "actionParameter";
    private final static String KEY_ENSURE_SESSION = "ensureSession";
    private final static String KEY_MODULE_RESULT = "module_result";
    private final static String KEY_MODULE_SOURCE_ARGUMENT = "module_source_argument";
    private final static String KEY_ORIENTATION = "orientation";
    private final static String KEY_PERMISSION = "permission";
    private final static String KEY_REQUEST_CODE = "request_code";
    private final static String KEY_FROM_NAVIGATION_BAR = "from_navigation_bar";
    private final static String KEY_SOURCE = "source";
    private final static String KEY_USER_ID = "userId";
    private final static String KEY_PATH_PEOPLE = "people";
    private final static String KEY_VIEW_TYPE = "viewType";
    private final static String KEY_RATIONALE_TYPE = "rationale_type";
    private final static String KEY_FALLBACK_MODULE = "fallback_module";

    private final static String VIEW_TYPE_MODAL = "modal";
    private final static String ACTION_ADD = "add";
    private final static String ACTION_CI_URI = "ci_uri";
    private final static String ACTION_EDIT = "edit";
    private final static String ACTION_ERROR = "error";
    private final static String ACTION_CANCEL = "cancel";
    private final static String ACTION_FINISH = "finish";
    private final static String ACTION_PHOTO_VIEW = "photoView";
    private final static String ACTION_RESOURCE_PICKER = "resource_picker";
    private final static String ACTION_VIEW = "view";
    private final static String ACTION_VIEWER = "viewer";
    private final static String ACTION_START_ACTIVITY = "startActivity";
    private final static String ACTION_SCAN = "scan";

    private final static String PARAM_SYNC = "sync";

    /**
     * This is built once, when the class loads, so it holds the person id of the session at that
     * moment.
     */
    public static final Uri EMPTY = ModuleUri.newBuilder().build();

    // endregion

    // region> FIELDS

    public Uri.Builder mBuilder = ModuleUri.newBuilder();

    // endregion

    // region> BUILDER

    /**
     * Construct a new builder to be used to built the new uri, already holding the current user id.
     */
    public static Uri.Builder newBuilder() {
        final Uri.Builder builder = CareDroidAuthorities.BASE_UI_CONTENT_URI.buildUpon();
        final String personId = SessionController.getInstance().getPersonId();
        // Every module uri carries the session person id as userId. UriSegmentLoader reads it back
        // through getUserId for the userId segment.
        builder.appendQueryParameter(KEY_USER_ID, personId);
        return builder;
    }

    public static boolean isModuleUri(final Uri uri) {
        return uri != null &&
                uri.toString() != null &&
                uri.toString().startsWith(CareDroidAuthorities.BASE_UI_CONTENT_URI.toString());
    }

    public static boolean isPeopleUri(Uri moduleUri) {
        // Only the text after the base uri is checked, so a "people" substring in the base never
        // counts. Any later segment containing "people" also makes the uri a people uri, for
        // example an entity or query value.
        return moduleUri.toString().replace(CareDroidAuthorities.BASE_UI_CONTENT_URI.toString() + "/", "").contains(ModuleUri.KEY_PATH_PEOPLE);
    }

    /**
     * Get if for this module, it should ensure that the session is correctly loaded in
     * {@link SessionController} before constructing the specified ui element.
     */
    public static boolean shouldEnsureSession(final Uri uri) {
        // A missing parameter defaults to true, so sessions are ensured unless the uri explicitly
        // carries false.
        return uri.getBooleanQueryParameter(KEY_ENSURE_SESSION, true);
    }

    // endregion

    // region> MODULE QUERY PARAMETERS

    /**
     * Method which allows to get the specific segment of the uri, depending on the base, <i>IE:<br>
     * http://[URI]/[segment][/...]</i>
     *
     * @return The entity name of the given uri
     * @throws IllegalArgumentException If the uri has no entity name segment
     */
    public static String getEntityName(final Uri uri) {
        try {
            String segment;
            if (isPeopleUri(uri)) {
                // People uris have the layout people/<personId>/<entity>/<entityId>/..., so the
                // entity name sits at index 2. Other uris start with the entity at index 0.
                segment = uri.getPathSegments().get(2);
            } else {
                segment = uri.getPathSegments().get(0);
            }
            return segment;
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    String.format("Couldn't get entity_name segment from uri: %s", uri.toString()));
        }
    }

    public static String getNestedEntityName(final Uri uri) {
        String segment = null;

        try {
            // Index 4 is the nested entity name after people/<pid>/<entity>/<id>/. A missing
            // segment returns null rather than throwing.
            segment = uri.getPathSegments().get(4);
        } catch (Exception e) {
        }

        return segment;
    }

    public static long getEntityId(final Uri uri) {

        long entityId = 0;

        try {
            String segment = getEntityIdString(uri);
            if (!TextUtils.isEmpty(segment)) {
                entityId = Long.parseLong(segment);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return entityId;
    }

    public static String getEntityIdString(final Uri uri) {
        final boolean isPeopleUri = isPeopleUri(uri);

        // Index 3 for people uris and 1 otherwise. A uri that is too short throws
        // IndexOutOfBoundsException, which getEntityId catches and turns into 0.
        return uri.getPathSegments().get(isPeopleUri ? 3 : 1);
    }

    /**
     * Method which allows to get the nested entity id, read from the sixth path segment of the uri.
     *
     * @return The nested entity id of the given uri, 0 if missing or not a number
     */
    public static long getNestedEntityId(final Uri uri) {

        long entityId = 0;

        try {
            String segment = uri.getPathSegments().get(5);
            if (!TextUtils.isEmpty(segment)) {
                entityId = Long.parseLong(segment);
            }
        } catch (Exception e) {
            /* ignore */
        }

        return entityId;
    }

    public static String getParameter(final Uri uri, final String key) {
        return uri.getQueryParameter(key);
    }

    public static String getParameter(final Uri uri, final String key, final String defaultValue) {
        final String value = uri.getQueryParameter(key);
        return value != null ? value : defaultValue;
    }

    public static List<String> getParameters(final Uri uri, final String key) {
        return uri.getQueryParameters(key);
    }

    public static String getSource(final Uri uri) {
        return uri.getQueryParameter(KEY_SOURCE);
    }

    /**
     * Method which allows to get the person id relative to the given uri. If the person id is -1, it means
     * that the uri is to everyone. 0 corresponds to no relative person.
     *
     * @return The person id associated to the uri
     */
    public static long getPersonId(final Uri uri) {
        long personId = 0;
        try {
            if(isPeopleUri(uri)){
                String segment = uri.getPathSegments().get(1);
                // "*" means everyone and maps to -1. A non-numeric segment throws and is reported
                // as IllegalArgumentException. A non-people uri returns 0.
                personId = "*".equals(segment) ? Person.EVERYONE_ID : Long.valueOf(segment);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Given uri must contain the person id");
        }

        return personId;
    }

    public static String getUserId(final Uri uri) {
        String userId = uri.getQueryParameter(KEY_USER_ID);
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("Given uri must content the user id");
        }
        return userId;
    }

    /**
     * Returns {@code true} if the given uri targets everyone.
     *
     * @param uri the uri to analyze
     * @return {@code true} if the uri is a people uri with the everyone person id
     */
    public static boolean isEveryone(final Uri uri) {
        // The people check comes before getPersonId, so a non-people uri yields false instead of
        // its 0 id.
        return uri != null && isPeopleUri(uri) && getPersonId(uri) == Person.EVERYONE_ID;
    }

    /**
     * Get the orientation of this module uri.
     *
     * @param uri the uri
     * @return orientation the parameters integer or -1 if nah
     */
    public static int getOrientation(final Uri uri) {
        if (uri != null) {
            final String orientation = uri.getQueryParameter(KEY_ORIENTATION);
            if (!TextUtils.isEmpty(orientation)) {
                try {
                    return Integer.valueOf(orientation);
                } catch (Exception e) {
                    /* intercept */
                }
            }
        }
        return -1;
    }

    public static Bundle getBundleArgument(final Uri uri, final String key) {
        final String value = uri.getQueryParameter(key);
        // Bundle.EMPTY is returned both when the key is absent and when decoding fails. Callers
        // never receive null, but must not write into the result.
        Bundle bundle = Bundle.EMPTY;
        if(!TextUtils.isEmpty(value)) {
            final Parcel parcel = Parcel.obtain();
            try{
                // This reverses withBundleArgument: the value is uri-decoded, base64-decoded into
                // raw parcel bytes, and then unmarshalled.
                final byte[] bytes = Base64Utils.decode(Uri.decode(value));
                parcel.unmarshall(bytes, 0, bytes.length);
                // The position is rewound to 0 after unmarshall, otherwise readBundle would start
                // reading at the end of the data.
                parcel.setDataPosition(0);
                bundle = parcel.readBundle();
                // The class loader is set so that Parcelables of app classes can be read back from
                // the bundle.
                bundle.setClassLoader(ModuleUri.class.getClassLoader());
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to deserialize parcelled bundle", e);
            } finally {
                // The parcel goes back to the pool on both success and failure.
                parcel.recycle();
            }
        }
        return bundle;
    }

    public static String getStringArgument(final Uri uri, final String key){
        return uri.getQueryParameter(key);
    }

    public static boolean getBooleanArgument(final Uri uri, final String key, final boolean defaultValue){
        return uri.getBooleanQueryParameter(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T getParcelableArguments(final Uri uri, final String key) {
        T t = null;
        final Bundle bundle = getBundleArgument(uri, key);
        if(bundle != null){
            // The parcelable is stored under KEY_BUNDLE_PARCELABLE_ARGUMENT by
            // withParcelableArgument. The unchecked cast fails only when the value is used as the
            // wrong type.
            t = (T) bundle.get(KEY_BUNDLE_PARCELABLE_ARGUMENT);
        }
        return t;
    }

    /**
     * Check if the last "{@code viewType}" query parameter of the given uri equals the given one.
     *
     * @param uri      the uri to analyze
     * @param viewType the viewType
     * @return true if the last view type is the given one, false otherwise
     */
    public static boolean isViewType(final Uri uri, final String viewType) {
        final List<String> viewTypes = getParameters(uri, ModuleUri.KEY_VIEW_TYPE);
        // The last value wins, so a later modal() call overrides earlier view types.
        return !viewTypes.isEmpty() && viewTypes.get(viewTypes.size() - 1).equals(viewType);
    }

    public static Uri getModuleResultUri(final Uri uri) {
        final String moduleResultParam = uri.getQueryParameter(KEY_MODULE_RESULT);
        if (!TextUtils.isEmpty(moduleResultParam)) {
            return Uri.parse(moduleResultParam);
        }
        return null;
    }

    /**
     * Returns the uri defined by {@link #KEY_MODULE_SOURCE_ARGUMENT} or {@link Uri#EMPTY} if no such argument is present.
     *
     * @param uri the uri
     * @return the source uri
     */
    public static Uri getModuleSourceUri(final Uri uri) {
        final Uri DEFAULT = Uri.EMPTY;
        final String moduleUri = uri.getQueryParameter(KEY_MODULE_SOURCE_ARGUMENT);
        if (!TextUtils.isEmpty(moduleUri)) {
            return Uri.parse(moduleUri);
        }
        return DEFAULT;
    }

    public static boolean isFromNavigationBar(final Uri uri) {
        return uri != null && uri.getBooleanQueryParameter(KEY_FROM_NAVIGATION_BAR, false);
    }

    // endregion

    // region> MODULE ACTION METHODS

    // ---------------------------------------------------
    // ACTION VIEW
    // ---------------------------------------------------
    /**
     * Action view executed on the module.
     *
     * @param parameters several parameters depending on the action
     * @return The instance to continue building the uri
     */
    public static ModuleUri performActionView(final String... parameters) {
        return ModuleUri.perform(ModuleUri.ACTION_VIEW, parameters);
    }

    // ---------------------------------------------------
    // ACTION VIEWER
    // ---------------------------------------------------

    /**
     * Action viewer executed on the module.
     *
     * @param parameters several parameters depending on the action
     * @return The instance to continue building the uri
     */
    public static ModuleUri performActionViewer(final String... parameters) {
        return ModuleUri.perform(ModuleUri.ACTION_VIEWER, parameters);
    }

    // ---------------------------------------------------
    // ACTION ADD
    // ---------------------------------------------------

    /**
     * Specific {@link ModuleUri#ACTION_ADD} action result.
     *
     * @return The instance to continue building the uri
     */
    public static ModuleUri performActionAdd(final String... parameters) {
        final ModuleUri uri = ModuleUri.perform(ModuleUri.ACTION_ADD, parameters)
                .modal();
        return uri;
    }

    // ---------------------------------------------------
    // ACTION PHOTO VIEW
    // ---------------------------------------------------

    /**
     * Specific {@link ModuleUri#ACTION_PHOTO_VIEW} action result.
     * <p>
     * Take a look at {@link PhotoViewActivity.Parameters}
     *
     * @param parameters         The photo to display
     * @param transparentToolbar True to use transparent toolbar
     * @return The instance to continue building the uri
     * @see PhotoViewActivity.Parameters
     */
    public static ModuleUri performActionPhotoView(final String parameters, final boolean transparentToolbar) {
        final List<String> strings = new ArrayList<>();
        strings.add(parameters);
        return performActionPhotoView(strings, transparentToolbar, null);
    }

    public static ModuleUri performActionPhotoView(final List<String> parameters, final boolean transparentToolbar, final String selectedUrl) {
        final String[] param = new String[1];

        PhotoViewActivity.Parameters photoParameters = PhotoViewActivity.Parameters.create(parameters);
        photoParameters.mShareButton = false;
        photoParameters.mTransparentToolbar = transparentToolbar;
        photoParameters.mSelectedUrl = selectedUrl;
        // The photo parameters travel as a single JSON action parameter.
        param[0] = ViewGroupUtilsApi14.toJson(photoParameters);
        return ModuleUri.perform(ModuleUri.ACTION_PHOTO_VIEW, param);
    }

    // ---------------------------------------------------
    // ACTION EDIT
    // ---------------------------------------------------

    /**
     * Specific {@link ModuleUri#ACTION_EDIT} action result.
     *
     * @return The instance to continue building the uri
     */
    public static ModuleUri performActionEdit(final String... parameters) {
        return ModuleUri.perform(ModuleUri.ACTION_EDIT, parameters)
                .modal();
    }

    /**
     * Helper method calling {@link ModuleUri#performActionEdit(String...)} with the cancel parameter.
     *
     * @return The instance to continue building the uri
     */
    public static ModuleUri performActionEditCloseCancelled() {
        return ModuleUri.performActionEdit(ModuleUri.ACTION_CANCEL);
    }

    /**
     * Helper method calling {@link ModuleUri#performActionEdit(String...)} with the error parameter.
     *
     * @return The instance to continue building the uri
     */
    public static ModuleUri performActionEditCloseFailed() {
        return ModuleUri.performActionEdit(ModuleUri.ACTION_ERROR);
    }

    /**
     * Helper method calling {@link ModuleUri#performActionEdit(String...)} with the finish and sync parameters.
     *
     * @return The instance to continue building the uri
     */
    @Deprecated
    public static ModuleUri performActionEditCloseSend() {
        return ModuleUri.performActionEdit(ModuleUri.ACTION_FINISH, ModuleUri.PARAM_SYNC);
    }

    // ---------------------------------------------------
    // ACTION JOIN COMMUNITY
    // ---------------------------------------------------

    /**
     * The community sign-up screen (the community module's edit action, modal), built through the
     * returned {@link JoinCommunityUri}.
     *
     * @param parameters several parameters depending on the action
     * @return The instance to continue building the uri
     */
    public static JoinCommunityUri performActionJoinCommunity(final String... parameters) {
        return new JoinCommunityUri(ModuleUri.performActionEdit(parameters));
    }

    // ---------------------------------------------------
    // ACTION COMPLIANCE INTEGRATION
    // ---------------------------------------------------
    /**
     * Specific {@link ModuleUri#ACTION_CI_URI} action result.
     *
     * @return The instance to continue building the uri
     */
    public static ModuleUri performActionCiUri(final String... parameters) {
        return ModuleUri.perform(ModuleUri.ACTION_CI_URI, parameters);
    }

    // ---------------------------------------------------
    // ACTION SCAN
    // ---------------------------------------------------

    /**
     * Action to open the scanner to trigger medication specific behavior.
     *
     * @return The instance to continue building the uri along with all the parameters needed to run action
     */
    public static ModuleUri performActionScanMedication() {
        final String[] arguments = new String[1];
        // The scanner type travels as one JSON action parameter.
        arguments[0] = GsonFactory.getCacheFactory().toJson(new ScannerParameters(ScannerType.MEDICATION_SCAN));
        final ModuleUri uri = ModuleUri.perform(ModuleUri.ACTION_SCAN, arguments);
        uri.withCameraPermission();
        // The medication scan names a fallback module and rationale type 1, which the card scan
        // does not set.
        uri.mBuilder.appendQueryParameter(KEY_FALLBACK_MODULE, "medications");
        uri.withParameter(KEY_RATIONALE_TYPE, 1);
        return uri;
    }

    /**
     * Action to open the scanner to trigger card specific behavior.
     *
     * @return The instance to continue building the uri along with all the parameters needed to run action
     */
    public static ModuleUri performActionScanCard() {
        final String[] arguments = new String[1];
        arguments[0] = GsonFactory.getCacheFactory().toJson(new ScannerParameters(ScannerType.CARD_SCAN));
        final ModuleUri uri = ModuleUri.perform(ModuleUri.ACTION_SCAN, arguments);
        uri.withCameraPermission();
        return uri;
    }

    // ---------------------------------------------------
    // ACTION RESOURCE PICKER
    // ---------------------------------------------------

    /**
     * @return The instance to continue building the uri along with all the parameters needed to run the action
     */
    public static ModuleUri performActionPicker(ResourcePicker.Builder mBuilder) {
        final String parameters = mBuilder.toActionParameter();
        return ModuleUri.perform(ModuleUri.ACTION_RESOURCE_PICKER, parameters);
    }

    // ---------------------------------------------------
    // ACTION START ACTIVITY
    // ---------------------------------------------------

    /**
     * @return The instance to continue building the uri along with all the parameters needed to run the action
     */
    public static ModuleUri performActionStartActivity(Intent intent) {
        // The intent is carried as a marshalled Parcel bundle under the key "intent". It can be
        // read back with getParcelableArguments(uri, "intent").
        return ModuleUri.perform(ModuleUri.ACTION_START_ACTIVITY).withParcelableArgument("intent", intent);
    }

    // ---------------------------------------------------
    // ACTIONS BASE
    // ---------------------------------------------------

    /**
     * Base method to create a {@code perform action}.
     *
     * @param action     the perform action, must not be empty
     * @param parameters several parameters depending on the action
     * @return the {@link ModuleUri} builder
     */
    public static ModuleUri perform(final String action, final String... parameters) {
        final ModuleUri uri = new ModuleUri();
        // With an empty action, both the action and its parameters are omitted, and a plain
        // builder results.
        if (!TextUtils.isEmpty(action)) {
            uri.mBuilder.appendQueryParameter(KEY_ACTION, action);

            if (parameters != null) {
                for (final String parameter : parameters) {
                    // Each parameter is encoded before appendQueryParameter encodes it again, so
                    // readers must Uri.decode each value once after getQueryParameters. For
                    // example, "a b" is stored as a%2520b.
                    uri.mBuilder.appendQueryParameter(KEY_ACTION_PARAMETER, Uri.encode(parameter));
                }
            }
        }

        return uri;
    }

    /**
     * Base method to create an action {@code perform result}.
     *
     * @param parameters several parameters depending on the action
     * @return the {@link ModuleUri} builder
     */
    public static ModuleUri performResult(final String... parameters) {

        final ModuleUri uri = new ModuleUri();

        if (parameters != null) {
            for (final String parameter : parameters) {
                uri.mBuilder.appendQueryParameter(KEY_ACTION_PARAMETER, Uri.encode(parameter));
            }
        }

        return uri;
    }

    /**
     * Returns {@code true} if the given uri contains the {@code add action}.
     *
     * @param uri the action sources
     * @return {@code true} if the {@code add action} is present, {@code false} otherwise
     */
    public static boolean isActionAdd(final Uri uri) {
        return containsAction(uri, ModuleUri.ACTION_ADD);
    }

    /**
     * Allows to check if the given uri contains the given action
     *
     * @param uri    The uri to check
     * @param action The action to check
     * @return <code>true</code> if the uri contains the action, <code>false</code> otherwise
     */
    public static boolean containsAction(final Uri uri, final String action) {
        final List<String> actions = ModuleUri.getActions(uri);
        // Both lists come from the same uri, so the second call only feeds the emptiness check.
        final List<String> realActions = ModuleUri.getActions(uri);
        final boolean nonEmptyActions = uri != null && realActions != null && realActions.size() > 0;
        return nonEmptyActions && action != null && actions.contains(action);
    }

    /**
     * Get all action defined in the given uri.
     *
     * @param uri the uri to get the actions from
     * @return all actions defined for the given uri
     */
    public static List<String> getActions(final Uri uri) {
        List<String> actions = new ArrayList<String>();
        // This is an identity comparison with Uri.EMPTY. Another empty uri instance still goes on
        // to getQueryParameters.
        if (uri != null && uri != Uri.EMPTY) {
            actions = uri.getQueryParameters(KEY_ACTION);
        }
        return actions;
    }

    /**
     * Get the list of parameters for an action.
     *
     * @param uri The uri to analyze
     * @return The list of the action parameters
     */
    public static List<String> getActionParameters(final Uri uri) {
        List<String> actionParameters = new ArrayList<String>();
        if (uri != null && uri != Uri.EMPTY) {
            actionParameters = uri.getQueryParameters(KEY_ACTION_PARAMETER);
        }
        return actionParameters;
    }

    // endregion

    // region> HOME MODULE QUERY PARAMETERS

    public ModuleUri withSource(final String sourceCaller) {
        mBuilder.appendQueryParameter(KEY_SOURCE, sourceCaller);
        return this;
    }

    public ModuleUri withSource(final Uri source) {
        final String sourceParam = source.getQueryParameter(KEY_SOURCE);
        mBuilder.appendQueryParameter(KEY_SOURCE, sourceParam);
        return this;
    }

    public ModuleUri withBooleanArgument(final String key, final boolean value) {
        mBuilder.appendQueryParameter(key, String.valueOf(value));
        return this;
    }

    /**
     * Attaches a string argument, read back with {@link #getStringArgument(Uri, String)}.
     */
    public ModuleUri withArgument(final String key, final String value) {
        mBuilder.appendQueryParameter(key, value);
        return this;
    }

    public ModuleUri withBundleArgument(final String key, Bundle bundle) {
        final Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        // Parcel bytes are base64 encoded so they fit into a query value. getBundleArgument
        // reverses this.
        final byte[] bytes = parcel.marshall();
        final String encoded = Base64Utils.encodeBytes(bytes);
        parcel.recycle();
        mBuilder.appendQueryParameter(key, encoded);
        return this;
    }

    /**
     * Can be used to attach a parcelable to the uri.
     * @param key The key
     * @param parcelable The parcelable
     * @return The module builder
     */
    public ModuleUri withParcelableArgument(final String key, final Parcelable parcelable){
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BUNDLE_PARCELABLE_ARGUMENT, parcelable);
        withBundleArgument(key, bundle);
        return this;
    }


    public ModuleUri withEnsureSession(final boolean value) {
        mBuilder.appendQueryParameter(ModuleUri.KEY_ENSURE_SESSION, String.valueOf(value));
        return this;
    }

    public ModuleUri withModuleResultUri(final Uri uri) {
        if (uri != null) {
            mBuilder.appendQueryParameter(KEY_MODULE_RESULT, uri.toString());
        }
        return this;
    }

    public ModuleUri withOrientation(final int orientation) {
        mBuilder.appendQueryParameter(KEY_ORIENTATION, Integer.toString(orientation));
        return this;
    }

    public ModuleUri withParameter(final String key, final int parameter) {
        mBuilder.appendQueryParameter(key, String.valueOf(parameter));
        return this;
    }

    /**
     * Adds a string parameter, read back with {@link #getParameter(Uri, String)}.
     */
    public ModuleUri withParameter(final String key, final String parameter) {
        mBuilder.appendQueryParameter(key, parameter);
        return this;
    }

    /**
     * Sets one parameter to the uri under key {@link #KEY_PERMISSION} and the Request ID to the uri under key {@link #KEY_REQUEST_CODE}
     * related to the AndroidMainfest.xml, that way when adding uri to request, it can pick up which permission to request.
     */
    public final ModuleUri withCameraPermission() {
        // The request code and the permission are added together, so whoever handles the uri knows
        // which permission to request and which code the result will come back with.
        mBuilder.appendQueryParameter(KEY_REQUEST_CODE, String.valueOf(BaseCaptureActivity.CAPTURE_REQUEST_ID));
        mBuilder.appendQueryParameter(KEY_PERMISSION, Manifest.permission.CAMERA);
        return this;
    }


    // endregion

    // region> COMMON MODULE QUERY PARAMETERS

    /**
     * Allows to define that the view will be displayed in <i>modal</i> mode.
     *
     * @return The instance to continue building the uri
     */
    public ModuleUri modal() {
        mBuilder.appendQueryParameter(ModuleUri.KEY_VIEW_TYPE, ModuleUri.VIEW_TYPE_MODAL);
        return this;
    }

    // endregion

    // region> MODULE BUILD METHODS

    /**
     * Appends the people segment and the given person id to the uri, unless the person id is 0.
     *
     * @return the module builder to complete the uri construction
     */
    public PersonUri forPerson(long personId) {
        // A person id of 0 means no person, so no people segment is added and the uri stays
        // entity-first. -1 produces people/-1, not "*".
        if (personId != 0) {
            mBuilder.appendPath(ModuleUri.KEY_PATH_PEOPLE);
            mBuilder.appendPath(String.valueOf(personId));
        }
        return new PersonUri(mBuilder);
    }

    public PersonUri forPerson(Uri moduleUri) {
        // getPersonId throws IllegalArgumentException for a malformed people uri, and returns 0
        // for a non-people uri, which adds no people segment.
        long pid = ModuleUri.getPersonId(moduleUri);
        return this.forPerson(pid);
    }

    /**
     * Builds the uri for everyone, using the person id -1.
     *
     * @return the module builder to complete the uri construction
     */
    public PersonUri forEveryone() {
        return this.forPerson(Person.EVERYONE_ID);
    }

    // endregion

    // region> STATIC INNER CLASSES

    /**
     * Simple uri loader which loads the {@link BaseModel} of the requested segments of an uri
     * and reports them to its {@link Callback}.
     */
    public static final class UriLoader implements UriSegmentLoader.Callback {
        public interface Callback {

            /**
             * Allows to get notified when the loaded uri is segmented and a specific segment has been loaded. The type of the returned segment depends on the segment.
             * @param segment The loaded segment
             * @param object The loaded object
             */
            void onSegmentLoaded(final String segment, final BaseModel object);

            /**
             * Allows to get notified when the Uri is totally loaded.
             */
            void onSegmentsLoaded();

            /**
             * Allows to customize the segment post processing.
             * @param segment the segment
             * @return optional post processor to apply after loader
             */
            LoaderResult.PostLoaderProcessor getSegmentPostProcessor(final String segment);

            /**
             * Default callback used when none is given to {@link UriLoader}.
             */
            final static Callback FALLBACK = new Callback() {
                @Override
                public void onSegmentLoaded(final String segment, final BaseModel object) {
                    /* unused */
                }

                @Override
                public void onSegmentsLoaded() {
                    /* unused */
                }

                @Override
                public LoaderResult.PostLoaderProcessor getSegmentPostProcessor(final String segment) {
                    return null;
                }
            };
        }

        // region> FIELDS

        /**
         * the segments
         */
        public final List<UriSegmentLoader> mSegmentLoaders = new ArrayList<UriSegmentLoader>(2);

        /**
         * The fragment
         */
        public final Fragment mFragment;

        /**
         * the callback
         */
        public final Callback mCallback;

        /**
         * idle mode
         */
        public final boolean mLoad;

        /**
         * count the number of segment loaded
         */
        public long mSegmentLoaderCount;

        // endregion

        // region> CONSTRUCTORS

        /**
         * Configure this uri loader. This loader allows to fetch automatically {@link BaseModel} depending on the given {@link Uri}.
         * <p/>
         * It is possible to only fetch {@link com.evvinex.caredroid.careapp.model.Person} relatively to the given {@link Uri}.
         *
         * @param fragment        Our current {@link Fragment}
         * @param uri             The {@link Uri} to be loaded
         * @param loaderCallback  An optional {@link Callback} to get notified about {@link UriSegmentLoader} events, can be null
         * @param load            false to keep this loader idle
         * @param segments        The segments to fetch
         */
        public UriLoader(final Fragment fragment, final Uri uri, final Callback loaderCallback, final boolean load, final String... segments) {
            mFragment = fragment;
            mCallback = loaderCallback != null ? loaderCallback : Callback.FALLBACK;
            mLoad = load;

            // With load false the list stays empty, and start, restart and destroy return early,
            // so the loader stays idle.
            if (uri != null && !TextUtils.isEmpty(uri.toString()) && mLoad) {

                // The fragment must not be null when loader are created
                // and the segment must be supported in order to load the entity
                if (segments != null && segments.length > 0) {
                    for (final String segment : segments) {
                        if (mFragment != null) {
                            final UriSegmentLoader loader = new UriSegmentLoader(fragment,
                                    uri, segment, this, mCallback.getSegmentPostProcessor(segment));

                            // Segments with no query are left out, either because they are
                            // unsupported or because the uri targets everyone. The completion
                            // check in onLoadFinished counts only the loaders that were kept.
                            if (loader.mPersonQuery != null) {
                                mSegmentLoaders.add(loader);
                            }
                        }
                    }
                }
            }
        }

         // endregion

        // region> PUBLIC METHODS
        /**
         * Initializes all the loaders. Fragments created twice will attempt to re-use previous
         * results.
         */
        public void start() {
            if (!mLoad) {
                return;
            }
            // The count is reset so onSegmentsLoaded can fire again after the loaders deliver
            // anew.
            mSegmentLoaderCount = 0;
            for (final UriSegmentLoader segmentLoader : mSegmentLoaders) {
                // Only if fragment is not null
                if (mFragment != null) {
                    // Initialize all segment loads
                    LoaderManager.getInstance(mFragment).initLoader(segmentLoader.mLoaderId, null, segmentLoader);
                }
            }
        }

        /**
         * Restart all loaders.
         */
        public void restart() {
            if (!mLoad) {
                return;
            }
            mSegmentLoaderCount = 0;
            for (final UriSegmentLoader segmentLoader : mSegmentLoaders) {
                // Only if fragment is not null
                if (mFragment != null) {
                    // Restart only the segment loads which exist and are not reset
                    final Loader loader = LoaderManager.getInstance(mFragment).getLoader(segmentLoader.mLoaderId);
                    // Only loaders that already exist are restarted. A loader that was never
                    // started through start() is not created here.
                    if (loader != null && !loader.isReset()) {
                        LoaderManager.getInstance(mFragment).restartLoader(segmentLoader.mLoaderId, null, segmentLoader);
                    }
                }
            }
        }

        /**
         * Destroys all the loaders.
         */
        public void destroy() {
            if (!mLoad) {
                return;
            }
            mSegmentLoaderCount = 0;
            for (final UriSegmentLoader segmentLoader : mSegmentLoaders) {
                // Only if fragment is not null
                if (mFragment != null) {
                    // Destroy all segment loads
                    LoaderManager.getInstance(mFragment).destroyLoader(segmentLoader.mLoaderId);
                }
            }
        }

        // endregion
    }

    /**
     * Simple uri segment loader which loads the {@link Person} matching a specific uri segment.
     */
    public static final class UriSegmentLoader implements LoaderManager.LoaderCallbacks {
        public interface Callback {
        }

        // region> FIELDS

        /**
         * The fragment
         */
        public final Fragment mFragment;

        /**
         * Our callback set on future completion
         */
        public final Callback mCallback;

        /**
         * The loader id
         */
        public final int mLoaderId;

        /**
         * The segment
         */
        public final String mSegment;

        /**
         * The query used to load the person
         */
        public PreparedQuery<Person> mPersonQuery = null;

        /**
         * The uri have loaded, never changed
         */
        public final Uri mUri;

        /**
         * The post loader processor
         */
        public final LoaderResult.PostLoaderProcessor mPostLoaderProcessor;

        // endregion

        // region> CONSTRUCTORS

        /**
         * Constructor used to load specific uri segment.
         *
         * @param fragment        our fragment, must not be null
         * @param uri             The uri to load
         * @param segment         The segment to load
         * @param callback        A callback to listen to segment loading events
         * @param postProcessor   The post processor applied after loading
         */
        public UriSegmentLoader(final Fragment fragment, final Uri uri, final String segment, final Callback callback, LoaderResult.PostLoaderProcessor postProcessor) {
            mUri = uri;
            mFragment = fragment;
            mSegment = segment;
            mCallback = callback;
            // A random UUID gives each segment loader its own id, so two segments of one fragment
            // never share a LoaderManager slot. A new id is drawn on every construction, so a
            // recreated fragment does not find the old loader under the same id.
            mLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
            mPostLoaderProcessor = postProcessor;


            // If the uri is not empty, initialize the person query
            if (!TextUtils.isEmpty(uri.toString())) {
                if (TextUtils.equals(mSegment, KEY_PATH_PEOPLE)) {
                    if (!ModuleUri.isEveryone(mUri)) {
                        // Only a single person is queried, so an everyone uri (person id -1) gets
                        // no query, and UriLoader then drops this loader because mPersonQuery
                        // stays null.
                        mPersonQuery = ViewGroupUtilsApi14.preparePersonQuery(ModuleUri.getPersonId(mUri));
                    }
                } else if (TextUtils.equals(mSegment, KEY_USER_ID)) {
                    mPersonQuery = ViewGroupUtilsApi14.preparePersonQuery(ModuleUri.getUserId(mUri));
                }
            }
        }

        // endregion

        // region> LOADER CALLBACKS

        @Override
        public Loader<LoaderResult> onCreateLoader(final int id, final Bundle args) {

            // Check if the query is null or not, usually it should not
            if (mFragment != null && mPersonQuery != null) {

                // Only person segments are supported
                if (TextUtils.equals(mSegment, KEY_PATH_PEOPLE) || TextUtils.equals(mSegment, KEY_USER_ID)) {
                    // Loader is known, launch it
                    return OrmliteLoader.createLoader(mFragment.getActivity(), Person.class, mPersonQuery,
                            mPostLoaderProcessor, SessionController.getInstance());
                }
            }

            // Do nothing, the loader is illegal
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(final Loader loader, final Object data) {
            // Cast the data to the result
            final LoaderResult result = (LoaderResult) data;

            // Only the people and userId segments produce Person results.
            if (mFragment != null && (KEY_PATH_PEOPLE.equals(mSegment) || KEY_USER_ID.equals(mSegment))) {
                Person person = (Person) result.mPostProcessResult;
                // A null person is neither counted nor dispatched, so if any segment yields no
                // person, onSegmentsLoaded never fires.
                if (person != null && mCallback != null) {
                    // Now simply dispatch the data to the owning uri loader
                    final UriLoader uriLoader = (UriLoader) mCallback;
                    uriLoader.mSegmentLoaderCount += 1;
                    if (uriLoader.mCallback != null) {
                        uriLoader.mCallback.onSegmentLoaded(mSegment, person);
                    }
                    // Notify once every segment has been loaded
                    if (uriLoader.mSegmentLoaderCount == uriLoader.mSegmentLoaders.size()) {
                        if (uriLoader.mCallback != null) {
                            uriLoader.mCallback.onSegmentsLoaded();
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader loader) {
            /* do nothing */
        }

        // endregion
    }

    // endregion

    // region> INTERFACE INNER CLASSES

    /**
     * Base broker class which allows to build uri for a specific person.
     */
    public static class PersonUri {
        public final Uri.Builder mBuilder;

        /**
         * Configure this person uri builder. A new module builder is used if none is given.
         *
         * @param builder The builder with its parent keys already defined
         */
        public PersonUri(final Uri.Builder builder) {
            // A null builder falls back to a fresh builder carrying the current userId.
            mBuilder = builder == null ? ModuleUri.newBuilder() : builder;
        }

        /**
         * Method which allows to specify <i>from (resource)</i> clause into the uri.
         *
         * @param resource The resource to use
         * @return The builder entity which configured this uri persons
         */
        public ModuleUri.EntityUri from(@NonNull final String resource) {
            // An empty resource appends nothing, so the next path segment becomes the entity slot.
            if (!TextUtils.isEmpty(resource)) {
                mBuilder.appendPath(resource);
            }
            return new ModuleUri.EntityUri(this);
        }

        /**
         * Alias for {@link #from(String)}.
         *
         * @return The builder entity which configured this uri persons
         */
        public ModuleUri.EntityUri on(@NonNull final String resource) {
            if (!TextUtils.isEmpty(resource)) {
                mBuilder.appendPath(resource);
            }
            return new ModuleUri.EntityUri(this);
        }

        /**
         * Method which allows to specify <i>on (resource)</i> clause into the uri, using the entity name of the given uri.
         *
         * @return The builder entity which configured this uri persons
         */
        public ModuleUri.EntityUri on(@NonNull final Uri resource) {
            // Throws IllegalArgumentException when the given uri has no entity segment.
            String entityName = ModuleUri.getEntityName(resource);
            return on(entityName);
        }

        /**
         * Helper method building the module uri
         */
        @NonNull
        public Uri build() {
            return mBuilder.build();
        }
    }

    /**
     * Builder used once a entity is included in the Uri path.
     */
    public static class EntityUri {

        // region> FIELDS

        /**
         * reference to re-complete the uri with a person part
         */
        public final ModuleUri.PersonUri mPersonUri;

        // endregion

        // region> CONSTRUCTORS

        public EntityUri(final ModuleUri.PersonUri personUri) {
            mPersonUri = personUri;
        }

        // endregion

        // region> PUBLIC METHODS

        /**
         * Method which allows to specify an entity id. Allows to simply append the LOCAL entity id, as long
         * as the uri pattern is good, the UI provider will know how to deal with it.
         *
         * @param entityId The entity id
         * @return the person uri builder
         */
        @NonNull
        public ModuleUri.PersonUri withId(final long entityId) {
            // An id of 0 is skipped. With withId(Uri), an unparsable source id therefore produces
            // a uri without an id.
            if (entityId != 0) {
                mPersonUri.mBuilder.appendPath(String.valueOf(entityId));
            }
            return mPersonUri;
        }

        @NonNull
        public ModuleUri.PersonUri withId(final String entityId) {
            // An empty id appends nothing.
            if (!TextUtils.isEmpty(entityId)) {
                mPersonUri.mBuilder.appendPath(entityId);
            }
            return mPersonUri;
        }

        @NonNull
        public ModuleUri.PersonUri withId(final Uri entityId) {
            // getEntityId returns 0 when the id is missing or not numeric, so no segment is
            // appended.
            long pid = ModuleUri.getEntityId(entityId);
            return withId(pid);
        }

        @NonNull
        public Uri build() {
            return mPersonUri.build();
        }

        // endregion
    }

    /**
     * Builder of the community sign-up uri: the person it is for, where to come back to, the
     * source and the action to perform once the user joined.
     */
    public static final class JoinCommunityUri {

        private final ModuleUri mModuleUri;
        private Uri mPersonUri;

        public JoinCommunityUri(final ModuleUri moduleUri) {
            mModuleUri = moduleUri;
        }

        /**
         * @param personUri a module uri of the person who joins
         */
        public JoinCommunityUri on(final Uri personUri) {
            mPersonUri = personUri;
            return this;
        }

        /**
         * @param resultUri the uri handed back once the user joined, or null for none
         */
        public JoinCommunityUri fromUri(final Uri resultUri) {
            mModuleUri.withModuleResultUri(resultUri);
            return this;
        }

        /**
         * @param source the source (article id) the sign-up was asked from, or null for none
         */
        public JoinCommunityUri fromArticleId(final String source) {
            if (source != null) {
                mModuleUri.withSource(source);
            }
            return this;
        }

        /**
         * @param postAction the action performed once the user joined, or null for none
         */
        public JoinCommunityUri withPostAction(final Parcelable postAction) {
            if (postAction != null) {
                mModuleUri.withParcelableArgument(CommunityJoinFragment.Companion.getKEY_POST_ACTION(), postAction);
            }
            return this;
        }

        @NonNull
        public Uri build() {
            return mModuleUri.forPerson(mPersonUri).on("community").build();
        }
    }

    // endregion
}
