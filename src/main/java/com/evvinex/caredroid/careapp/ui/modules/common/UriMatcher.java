package com.evvinex.caredroid.careapp.ui.modules.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * URI matcher that resolves URIs against a tree of added patterns and returns an arbitrary
 * value per pattern. It also keeps the set of URIs that were added.
 */
public class UriMatcher<T> {

    /**
     * Splits a path into segments on every slash, so an empty segment appears between two adjacent
     * slashes.
     */
    public static final Pattern PATH_SPLIT_PATTERN = Pattern.compile("/");

    public final T NO_MATCH = null;

    public T mCode = NO_MATCH;

    public int mWhich = -1;

    public String mText = null;

    public ArrayList<UriMatcher> mChildren;

    public Set<Uri> mUris   = new HashSet<>();

    public UriMatcher() {
        mChildren = new ArrayList<>();
    }

    /**
     * Add a URI to match, and the code to return when this pattern is matched. The
     * host name must be the host and authority of the content provider as in "calendars"
     * in a typical android application. The path segments can consist
     * of constant text in which case they must match exactly. They also can be wildcards
     * i.e. "*" that are matching any text at this path level. Finally they can be "#" where
     * they are matching text that is made of digits only.
     *
     * @param uri The URI pattern to match.
     * @param code The value to return when this action is asked for the pattern above.
     */
    public void addURI(final Uri uri, final T code) {

        // Null codes, null URIs and URIs without a host are ignored entirely and are not recorded
        // in mUris.
        if (code != null && uri != null && !TextUtils.isEmpty(uri.getHost())) {

            mUris.add(uri);

            String host = uri.getHost();
            String path = uri.getPath();

            String segments[] = null;

            if (!TextUtils.isEmpty(path)) {

                // Remove '/' of the first path segment
                if (path.length() > 0 && path.charAt(0) == '/') {
                    path = path.substring(1);
                }

                segments = PATH_SPLIT_PATTERN.split(path);
            }

            int numSegments = (segments != null) ? segments.length : 0;

            UriMatcher current = this;

            // Index -1 stands for the host, so the host is always the first level of the tree and
            // path segments follow below it.
            for (int i = -1; i < numSegments; i++) {

                String text = (i < 0) ? host : segments[i];

                ArrayList<UriMatcher> children = current.mChildren;

                int numChildren = children.size();

                UriMatcher child;

                int j;
                for (j = 0; j < numChildren; j++) {

                    child = children.get(j);

                    // Children are matched by exact text here, so "#" and "*" patterns are shared
                    // by every URI that uses them at the same level.
                    if (text.equals(child.mText)) {
                        current = child;
                        break;
                    }
                }

                if (j == numChildren) {

                    // Child not found, create it
                    child = new UriMatcher();

                    // The kind is fixed when the node is created: 1 matches digits, 2 matches
                    // anything, 0 matches its text exactly.
                    if (text.equals("#")) {
                        child.mWhich = 1;   // digits
                    } else if (text.equals("*")) {
                        child.mWhich = 2;   // wildcard
                    } else {
                        child.mWhich = 0;   // constant
                    }

                    child.mText = text;
                    current.mChildren.add(child);
                    current = child;
                }
            }

            // A later add with the same pattern overwrites the earlier code on the same node.
            current.mCode = code;
        }
    };

    public Comparator<UriMatcher> mComparator = new Comparator<UriMatcher>() {
        @Override
        public int compare(UriMatcher lhsu, UriMatcher rhsu) {
            String lhsText = (lhsu.mText == null) ? "" : lhsu.mText;
            String rhsText = (rhsu.mText == null)?  "" : rhsu.mText;
            // Sorts children in descending text order, so constant segments such as "abc" come
            // before "*" and "#", and "*" comes before "#" since '*' sorts below '#'... reversed,
            // "*" ends up after "#".
            return -lhsText.compareTo(rhsText);
        }
    };

    /**
     * Try and match against the URIs that were added to the matcher.
     *
     * @param uri The URL to try to match.
     * @return The value that corresponds to the first matching match, or NO_MATCH if none matched.
     */
    @SuppressWarnings("unchecked")
    public T match(final Uri uri) {

        if (uri == null || uri == Uri.EMPTY) {
            return NO_MATCH;
        }

        List<String> segments = uri.getPathSegments();
        int numSegments = segments.size();

        // A URI without path or authority matches the root node and returns its code, which is
        // NO_MATCH unless set directly.
        if (numSegments == 0 && uri.getAuthority() == null) {
            return mCode;
        }

        UriMatcher current = this;
        ArrayList<UriMatcher> children;

        for (int i = -1; i < numSegments; i++) {

            // The authority includes any user info and port, while addURI used only the host, so a
            // URI with a port does not match its host node.
            String text = ((i < 0) ? uri.getAuthority() : segments.get(i));

            if ((children = current.mChildren) == null) {
                // No children for this part.
                break;
            }

            // The children are sorted on every match call, which reorders the shared tree in
            // place.
            Collections.sort(children, mComparator);

            UriMatcher child = null;

            int numChildren = children.size();

            int j;
            for (j = 0; j < numChildren; j++) {

                child = children.get(j);

                boolean matches = false;

                switch (child.mWhich) {
                    case 2:     // wildcard
                        matches = true;
                        break;
                    case 1:     // digits only, or a single '#'
                        matches = true;
                        int len = text.length();
                        for (int k = 0; k < len; k++) {
                            char c = text.charAt(k);
                            // A segment consisting of exactly "#" also matches a digits node, and
                            // an empty segment matches it because the loop never runs.
                            if ((len != 1 || c != '#') && (c < '0' || c > '9')) {
                                matches = false;
                                break;
                            }
                        }
                        break;
                    default:    // constant matching
                        matches = child.mText.equals(text);
                        break;
                }

                if (matches) {
                    current = child;
                    break;
                }
            }

            // The first matching child wins with no backtracking, so a constant that matches early
            // but has no deeper match gives NO_MATCH even if a wildcard sibling would succeed.
            if (j == numChildren) {
                // Didn't find a match.
                return NO_MATCH;
            }
        }

        return (T) current.mCode;
    }
}
