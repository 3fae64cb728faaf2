/*
 * Resolves data binding objects for this module's three layouts. A static table turns each
 * R.layout id into a local code from 1 to 3. getDataBinder switches on that code and picks the
 * binding class by the string tag on the root view, so the gcp marking layout yields one class for
 * its layout-land variant and another for its default one. getLayoutId maps the same tags back to
 * layout ids, and collectDependencies adds the base adapters mapper from the data binding library.
 */
package com.gardelio;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.RenteLixBindingAltImpl;
import app.binding.RenteLixBindingImpl;
import app.binding.ResidualSettingsBinding;
import app.binding.VidocSettingsBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_ACTIVITYGCPMARKING = 1;

    private static final int LAYOUT_ACTIVITYTOLERANCESETTINGS = 2;

    private static final int LAYOUT_ACTIVITYVIDOCCONNECTION = 3;

    /**
     * SparseIntArray.get returns 0 for a missing key, which is why the local codes start at 1: a
     * lookup result of 0 means the layout has no binding here.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardelio.R.layout.activity_gcp_marking, LAYOUT_ACTIVITYGCPMARKING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardelio.R.layout.activity_tolerance_settings, LAYOUT_ACTIVITYTOLERANCESETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardelio.R.layout.activity_vidoc_connection, LAYOUT_ACTIVITYVIDOCCONNECTION);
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
        // Layout ids outside this table fall through to the null return at the end.
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // The tag on the root view identifies which variant of the layout was inflated;
            // without it no binding class can be chosen.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYGCPMARKING: {
                    // Both tags belong to the same layout id but select different binding classes,
                    // so the landscape and default files each get their own class.
                    if ("layout-land/activity_gcp_marking_0".equals(tag)) {
                        return new RenteLixBindingAltImpl(bindingComponent, view);
                    }
                    if ("layout/activity_gcp_marking_0".equals(tag)) {
                        return new RenteLixBindingImpl(bindingComponent, view);
                    }
                    // A known layout with an unexpected tag throws instead of returning null; for
                    // example, a tag of "layout/activity_gcp_marking_1" ends here.
                    throw new IllegalArgumentException("The tag for activity_gcp_marking is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYTOLERANCESETTINGS: {
                    if ("layout/activity_tolerance_settings_0".equals(tag)) {
                        return new ResidualSettingsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_tolerance_settings is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYVIDOCCONNECTION: {
                    if ("layout/activity_vidoc_connection_0".equals(tag)) {
                        return new VidocSettingsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_vidoc_connection is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array of root views returns null before any lookup.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // For a known layout, this overload only checks that the first root view is tagged. It
        // returns null in every case that does not throw.
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    /** Maps a layout tag such as "layout/activity_tolerance_settings_0" back to its layout id; 0 when unknown. */
    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0, the same value used for unknown tags.
        if (tag == null) {
            return 0;
        }
        if ("layout-land/activity_gcp_marking_0".equals(tag) || "layout/activity_gcp_marking_0".equals(tag)) {
            return com.gardelio.R.layout.activity_gcp_marking;
        }
        if ("layout/activity_tolerance_settings_0".equals(tag)) {
            return com.gardelio.R.layout.activity_tolerance_settings;
        }
        if ("layout/activity_vidoc_connection_0".equals(tag)) {
            return com.gardelio.R.layout.activity_vidoc_connection;
        }
        return 0;
    }

    /** The module binds no variables of its own, so only id 0 ("_all") has a name. */
    @Override
    public String convertBrIdToString(int localId) {
        return localId == 0 ? "_all" : null;
    }
}
