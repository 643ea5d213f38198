/*
 * Maps layout resources to their generated view bindings for the data binding runtime. A layout
 * resource id is first turned into a local index, and then the root view's tag picks the binding
 * class. getLayoutId does the reverse and turns such a tag back into the resource id. Layouts from
 * the base adapters library are handled by the mapper that collectDependencies returns.
 */
package com.evvinex.caredroid.careapp;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditBinderImpl;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.helpers.AppHelper;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are layout resource ids and values are local indexes starting at 1. SparseIntArray
     * returns 0 for a missing key, which getDataBinder treats as a layout this mapper does not
     * handle.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_module_medication_edit, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Any layout not in the lookup gets 0 here and falls through to return null, so the layout
        // is left to other mappers.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag names the layout plus a suffix; any other tag on this layout throws
                    // instead of returning null.
                    if("layout/fragment_module_medication_edit_0".equals(tag)) {
                        return new MedicationEditBinderImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(AppHelper.concatObject("The tag for fragment_module_medication_edit is invalid. Received: ", tag));
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // No layout of the app is a merge layout, so none binds over several roots.
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The layout declares no variables: the only binding id is "_all" (0).
        return localId == 0 ? "_all" : null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Null tags and unknown tags both give 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

        static {
            sKeys.put("layout/fragment_module_medication_edit_0", R.layout.fragment_module_medication_edit);
        }
    }
}
