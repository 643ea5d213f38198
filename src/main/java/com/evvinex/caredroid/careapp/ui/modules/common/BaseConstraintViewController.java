/*
 * Base for view controllers that bind the subclass's annotated view fields under a root view with
 * ButterKnife, keeping the Unbinder so the bindings can be released later.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;

public abstract class BaseConstraintViewController<MODEL extends BaseCachedModel> {

    public final Unbinder mUnbinder;

    public BaseConstraintViewController(View view) {
        mUnbinder = ButterKnife.bind(this, view);
        ViewGroup viewGroup = (ViewGroup) view;
    }
}
