/*
 * Static helpers in two holders that cannot be instantiated. Builder's attribute, font and
 * path-data methods pass straight through to androidx core's TypedArrayUtils, ResourcesCompat and
 * PathParser, and the animator XML parsing reaches them through Builder. Builder also hands out
 * the single CurrentPersonViewModel kept in PersistentViewModelProvider's shared cache map. Each
 * lookup holds the lock on that map, so the get, create, register and put happen as one step.
 */
package android.support.v4.media;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.content.res.TypedArrayUtils;
import androidx.core.graphics.PathParser;
import androidx.lifecycle.PersistentViewModelProvider;

import com.evvinex.caredroid.careapp.content.livedata.DebouncedLiveData;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.viewmodel.CurrentPersonViewModel;
import com.evvinex.caredroid.careapp.ui.common.viewmodel.PersistentViewModel;

import org.xmlpull.v1.XmlPullParser;

/**
 * The app's own helpers held under this name (no media-compat class of this name is on the class
 * path): attribute, font and path-data helpers for the animator inflation of the
 * androidx.transition facade, and the app-wide current person.
 */
public final class MediaDescriptionCompatApi21 {

    private MediaDescriptionCompatApi21() {
    }

    public static final class Builder {

        /**
         * Builder has only static members, and this private constructor keeps it from being
         * instantiated.
         */
        private Builder() {
        }

        /**
         * Obtains the styled attributes from the theme when there is one, else from the resources.
         * Unlike TypedArrayUtils.obtainAttributes, the attribute set may be null.
         */
        public static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
            if (theme == null) {
                // With no theme, only the values written in the set are read, and theme attributes
                // and styles are not resolved.
                return res.obtainAttributes(set, attrs);
            }
            // The default style attribute and default style resource are both 0, so values come
            // only from the set and the theme.
            return theme.obtainStyledAttributes(set, attrs, 0, 0);
        }

        /**
         * @return whether the XML element has the attribute in the android namespace
         */
        public static boolean hasAttribute(XmlPullParser parser, String attrName) {
            // Checks the element in the parser, not a TypedArray, so a value that only a theme or
            // style supplies does not count as present.
            return TypedArrayUtils.hasAttribute(parser, attrName);
        }

        /**
         * @return the string at resId, or null when the element lacks the attribute
         */
        public static String getNamedString(TypedArray a, XmlPullParser parser, String attrName, int resId) {
            return TypedArrayUtils.getNamedString(a, parser, attrName, resId);
        }

        /**
         * @return the int at resId, or defaultValue when the element lacks the attribute
         */
        public static int getNamedInt(TypedArray a, XmlPullParser parser, String attrName, int resId, int defaultValue) {
            // resId is used as an index into the TypedArray, so callers pass positions in the
            // attrs array given to obtainAttributes, such as those in AndroidResources.
            return TypedArrayUtils.getNamedInt(a, parser, attrName, resId, defaultValue);
        }

        /**
         * @return the float at resId, or defaultValue when the element lacks the attribute
         */
        public static float getNamedFloat(TypedArray a, XmlPullParser parser, String attrName, int resId, float defaultValue) {
            return TypedArrayUtils.getNamedFloat(a, parser, attrName, resId, defaultValue);
        }

        /**
         * Loads the font resource fontId; throws Resources.NotFoundException when it is missing.
         */
        public static Typeface getFont(Context context, int fontId) {
            return ResourcesCompat.getFont(context, fontId);
        }

        /**
         * @return the nodes of the path data, or null for null path data
         */
        public static PathParser.PathDataNode[] createNodesFromPathData(String pathData) {
            return PathParser.createNodesFromPathData(pathData);
        }

        /**
         * @return whether one node list can be morphed into the other: same commands with the same
         * parameter counts
         */
        public static boolean canMorph(PathParser.PathDataNode[] nodesFrom, PathParser.PathDataNode[] nodesTo) {
            return PathParser.canMorph(nodesFrom, nodesTo);
        }

        /**
         * @return the path the path data describes
         */
        public static Path createPathFromPathData(String pathData) {
            return PathParser.createPathFromPathData(pathData);
        }

        /**
         * The single CurrentPersonViewModel, kept in PersistentViewModelProvider so that it
         * outlives activities. It is created and registered for content changes on first use, and
         * again after the provider was cleared (sign-out).
         */
        public static CurrentPersonViewModel obtainCurrentPersonViewModel() {
            // Every caller of this method locks the same map, so two threads cannot both find it
            // empty and each create a view model.
            synchronized (PersistentViewModelProvider.viewModelCache) {
                final String key = CurrentPersonViewModel.class.getName();
                PersistentViewModel viewModel = PersistentViewModelProvider.viewModelCache.get(key);
                if (viewModel == null) {
                    viewModel = new CurrentPersonViewModel();
                    // Listeners are registered once for each created instance, and a cached
                    // instance is returned without registering again.
                    viewModel.registerListeners();
                    PersistentViewModelProvider.viewModelCache.put(key, viewModel);
                }
                // The key is the class name, so the entry is expected to be a
                // CurrentPersonViewModel; any other type stored under that key fails here with
                // ClassCastException.
                return (CurrentPersonViewModel) viewModel;
            }
        }

        /**
         * @return the current person, as loaded by the view model of obtainCurrentPersonViewModel
         */
        public static DebouncedLiveData<Person> currentPersonLiveData() {
            // The cache is looked up on each call, so after it is cleared a later call returns the
            // live data of a new view model, while observers attached earlier still hold the old
            // one.
            return obtainCurrentPersonViewModel().getCurrentPersonLiveData();
        }
    }
}
