/*
 * Holds typed references to the device check screen's included bindings: seven
 * ProfileItemBindingBase rows, the save button and the toolbar. The public boolean flags,
 * subtitleText and clickListener are not assigned here, so they start as false or null. The
 * abstract setters are where a concrete binding receives new values, and inflate builds that
 * binding from f_speed_test_device_check.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract base of the device check (f_speed_test_device_check). The rows, the toolbar and the
 * start button are included child bindings, stored here as fields.
 */
public abstract class PreferencesBinding extends ViewDataBinding {

    public final ProfileItemBindingBase locationRow;

    public final ProfileItemBindingBase locationPermissionRow;

    public final ProfileItemBindingBase myLocationRow;

    public final ProfileItemBindingBase networkRow;

    public final ProfileItemBindingBase networkTechnologyRow;

    public final ProfileItemBindingBase phoneStatePermissionRow;

    public final ButtonBinding saveB;

    public final ToolbarBinding toolbarL;

    public final ProfileItemBindingBase wifiRow;

    /**
     * Public and not assigned in this class, so it is null until a subclass or caller writes it.
     */
    public View.OnClickListener clickListener;

    /**
     * Primitive flags, so each state is only true or false and defaults to false before any setter
     * runs.
     */
    public boolean network;

    public boolean wifi;

    public boolean phoneStatePermission;

    public boolean location;

    public boolean locationPermission;

    public boolean networkTechnology;

    public boolean myLocation;

    public String subtitleText;

    /**
     * fieldId goes to ViewDataBinding unchanged; the nine included bindings are kept in final
     * fields set once here.
     */
    public PreferencesBinding(Object component, View root, int fieldId, TextView title, ProfileItemBindingBase locationRow, ProfileItemBindingBase locationPermissionRow, NestedScrollView contentScroll, ProfileItemBindingBase myLocationRow, ProfileItemBindingBase networkRow, ProfileItemBindingBase networkTechnologyRow, ProfileItemBindingBase phoneStatePermissionRow, ButtonBinding saveB, TextView subtitle, ToolbarBinding toolbarL, ProfileItemBindingBase wifiRow) {
        super(component, root, fieldId);
        this.locationRow = locationRow;
        this.locationPermissionRow = locationPermissionRow;
        this.myLocationRow = myLocationRow;
        this.networkRow = networkRow;
        this.networkTechnologyRow = networkTechnologyRow;
        this.phoneStatePermissionRow = phoneStatePermissionRow;
        this.saveB = saveB;
        this.toolbarL = toolbarL;
        this.wifiRow = wifiRow;
    }

    /**
     * Each concrete binding decides how the listener and each value reach the included rows.
     */
    public abstract void setClickListener(android.view.View.OnClickListener clickListener);

    public abstract void setPhoneStatePermission(boolean phoneStatePermission);

    public abstract void setNetworkTechnology(boolean networkTechnology);

    public abstract void setMyLocation(boolean myLocation);

    public abstract void setNetwork(boolean network);

    public abstract void setLocationPermission(boolean locationPermission);

    public abstract void setLocation(boolean location);

    public abstract void setSubtitle(String subtitle);

    public abstract void setWifi(boolean wifi);

    public static final int DEFAULT = 0x0;

    public static PreferencesBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        // Inflates f_speed_test_device_check with no DataBindingComponent; the binding generated
        // for that layout must extend this class or the cast of the generic result fails.
        return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.f_speed_test_device_check, parent, attachToParent, null);
    }
}
