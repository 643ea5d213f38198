/*
 * Holds an initially empty list of view constraints whose reference never changes.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import java.util.ArrayList;
import java.util.List;

public class ConstraintBinder
{
    //region Members
    public final List<ViewConstraint> mViewConstraints = new ArrayList<>();
    //endregion
}
