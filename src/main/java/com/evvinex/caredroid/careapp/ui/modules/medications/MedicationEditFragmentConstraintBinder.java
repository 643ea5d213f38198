/*
 * Keeps one shared MedicationEditFragmentConstraintBinder, which getInstance creates on its first
 * call. The two setters append key/value visibility constraints to its mViewConstraints list
 * through addConstraint. addConstraint and getInstance both lock sLock, so additions from
 * different threads happen one at a time.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.ui.modules.common.ConstraintBinder;
import com.evvinex.caredroid.careapp.ui.modules.common.ViewConstraint;

import java.util.List;
import java.util.Map;

/**
 * Singleton that records per-view visibility constraints set from data binding
 * for {@link MedicationEditFragment}.
 */
public class MedicationEditFragmentConstraintBinder extends ConstraintBinder {

    public static MedicationEditFragmentConstraintBinder INSTANCE;
    public static final Object sLock = new Object();

    public static void addConstraint(View view, String key, String value) {
        synchronized (sLock) {
            int id = view.getId();
            // Constraints are built from the view id, so a view with no id in its layout XML
            // cannot be recorded and fails at once.
            if (id == View.NO_ID) {
                throw new IllegalStateException("You must specify a view id in xml to use a constraint");
            }
            List<ViewConstraint> viewConstraints = getInstance().mViewConstraints;
            ViewConstraint constraint = new ViewConstraint(id, key, value);
            // indexOf uses ViewConstraint.equals to look for an entry equal to the new one. On a
            // miss the new constraint is appended; on a hit only its key and value are added to
            // the existing entry.
            int index = viewConstraints.indexOf(constraint);
            if (index == -1) {
                viewConstraints.add(constraint);
            } else {
                // Merge the key into the constraint already registered for this view
                ViewConstraint existing = viewConstraints.get(index);
                Map<String, Object> constraintMap = existing.mConstraintMap;
                // An existing entry with a null map gains nothing. A repeated key overwrites its
                // value, so short_editor "true" followed by "false" leaves "false".
                if (constraintMap != null) {
                    constraintMap.put(key, value);
                }
                viewConstraints.set(index, existing);
            }
        }
    }

    public static MedicationEditFragmentConstraintBinder getInstance() {
        synchronized (sLock) {
            if (INSTANCE == null) {
                INSTANCE = new MedicationEditFragmentConstraintBinder();
            }
            return INSTANCE;
        }
    }

    public static void setVisibilityForPharmacyMedication(@NonNull View view, boolean value) {
        addConstraint(view, "locked_by_pharmacy", String.valueOf(value));
    }

    public static void setVisibilityForShortEditor(@NonNull View view, boolean value) {
        addConstraint(view, "short_editor", String.valueOf(value));
    }
}
