/*
 * Declares the views and values of a second stores map layout, whose map view type differs from
 * the one in StoresBinding. loggedIn and clickListener are plain public fields. Only clickListener
 * has a setter, and it is left to subclasses. Assigning either field directly does not request a
 * rebind by itself.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.huawei.hms.maps.MapView;

/**
 * Abstract base of the Huawei stores map (f_stores_hms): the map, the information line, the
 * store panel (l_stores) and the toolbar.
 */
public abstract class StoresMapBinding extends ViewDataBinding {

    public final LStoresBinding lStores;

    public final TextView title;

    public final MapView mapView;

    public final ToolbarBinding toolbar;

    public boolean loggedIn;

    public View.OnClickListener clickListener;

    public StoresMapBinding(Object bindingComponent, View root, int localFieldCount, LStoresBinding lStores, TextView title, MapView mapView, ToolbarBinding toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.lStores = lStores;
        this.title = title;
        this.mapView = mapView;
        this.toolbar = toolbar;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);
}
