/*
 * Declares the stores screen views that the binding and the screen code share, and the click
 * handler for the information line and the panel. The handler is protected and is changed only
 * through the abstract setHandler. That lets the implementing binding mark itself dirty and
 * reapply the listener. inflate builds the f_stores layout through the data binding runtime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.gms.maps.MapView;

import gr.selmetix.mobilebroadband.R;

/**
 * Abstract base of the stores map (f_stores): the map, the information line, the store panel
 * (l_stores) and the toolbar. handler is the click listener of the line and the panel.
 */
public abstract class StoresBinding extends ViewDataBinding {

    public final LStoresBinding informationL;

    public final TextView informationTV;

    public final MapView mapView;

    public final ToolbarBinding toolbarLayout;

    protected View.OnClickListener handler;

    public StoresBinding(Object bindingComponent, View root, int localFieldCount, LStoresBinding informationL, TextView informationTV, MapView mapView, ToolbarBinding toolbarLayout) {
        super(bindingComponent, root, localFieldCount);
        this.informationL = informationL;
        this.informationTV = informationTV;
        this.mapView = mapView;
        this.toolbarLayout = toolbarLayout;
    }

    /**
     * When attachToParent is true, the inflated root is added to parent at once, as with
     * LayoutInflater.
     */
    public static StoresBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.f_stores, parent, attachToParent, null);
    }

    /**
     * Returns the listener last passed to setHandler, or null before any call.
     */
    public View.OnClickListener getHandler() {
        return handler;
    }

    /**
     * StoresBindingImpl stores the listener, sets its dirty bit and requests a rebind that applies
     * it.
     */
    public abstract void setHandler(View.OnClickListener handler);
}
