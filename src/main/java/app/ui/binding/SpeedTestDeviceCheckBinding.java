/*
 * Drives the device-check screen through the fields PreferencesBinding declares. Each check
 * boolean flips one row's enabled state, one click listener goes to every row and to the start
 * button, and subtitleText goes to the network-technology row. Every setter records its value,
 * sets its own dirty bit and requests a rebind. executeBindings takes a copy of the flags and
 * clears them under the lock, pushes only the changed values into the nested row bindings, and
 * then runs each nested binding. A full rebind (0x200) pushes every value and also sets the fixed
 * row keys and labels.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_speed_test_device_check: one l_terms_item row per check (location on, location
 * permission, within range, mobile data, network technology, phone-state permission, Wi-Fi off) and
 * the start button. A row shows its action icon while the check fails; the action icon's tag
 * tells the click listener which setting to open.
 * Dirty bits: 0x1 clickListener, 0x2 location, 0x4 locationPermission, 0x8 myLocation, 0x10 network,
 * 0x20 networkTechnology, 0x40 phoneStatePermission, 0x80 wifi, 0x100 subtitleText, full rebind 0x200.
 */
public class SpeedTestDeviceCheckBinding extends PreferencesBinding {

    /**
     * Fourteen slots: group 0 places the toolbar include at slot 11, and group 1 places seven
     * l_terms_item rows at slots 4 to 10 and the l_button at 12.
     */
    public static final IncludedLayouts sIncludes;

    static {
        sIncludes = new IncludedLayouts(14);
        sIncludes.setIncludes(0, new String[]{"l_toolbar"}, new int[]{11},
                new int[]{R.layout.l_toolbar});
        sIncludes.setIncludes(1, new String[]{"l_terms_item", "l_terms_item", "l_terms_item", "l_terms_item", "l_terms_item", "l_terms_item", "l_terms_item", "l_button"}, new int[]{4, 5, 6, 7, 8, 9, 10, 12},
                new int[]{R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_button});
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x200.
     */
    public long mDirtyFlags = -1L;

    public SpeedTestDeviceCheckBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // No id-only views are passed, so every slot comes from a binding tag or an include.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, null));
    }

    private SpeedTestDeviceCheckBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nine local fields are reserved. The order of slots to parameters must match
        // PreferencesBinding's constructor, because slots 2, 3 and 13 are plain views and the rest
        // are nested bindings.
        super(bindingComponent, root, 9
                , (TextView) bindings[2]
                , (ProfileItemBindingBase) bindings[4]
                , (ProfileItemBindingBase) bindings[5]
                , (NestedScrollView) bindings[13]
                , (ProfileItemBindingBase) bindings[6]
                , (ProfileItemBindingBase) bindings[7]
                , (ProfileItemBindingBase) bindings[8]
                , (ProfileItemBindingBase) bindings[9]
                , (ButtonBinding) bindings[12]
                , (TextView) bindings[3]
                , (ToolbarBinding) bindings[11]
                , (ProfileItemBindingBase) bindings[10]);
        // These nine children are the same nine that invalidateAll, hasPendingBindings,
        // setLifecycleOwner and executeBindings visit, so adding a row means adding it to all of
        // them.
        setContainedBinding(this.toolbarL);
        setContainedBinding(this.locationRow);
        setContainedBinding(this.locationPermissionRow);
        setContainedBinding(this.myLocationRow);
        setContainedBinding(this.networkRow);
        setContainedBinding(this.networkTechnologyRow);
        setContainedBinding(this.phoneStatePermissionRow);
        setContainedBinding(this.wifiRow);
        setContainedBinding(this.saveB);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // 23 is the id that setVariable routes back here.
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setLocation(boolean location) {
        // The row gets the negation, so true here disables locationRow on the next rebind.
        this.location = location;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setLocationPermission(boolean locationPermission) {
        this.locationPermission = locationPermission;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setMyLocation(boolean myLocation) {
        this.myLocation = myLocation;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setNetwork(boolean network) {
        // As with the other checks, true here disables networkRow on the next rebind.
        this.network = network;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setNetworkTechnology(boolean networkTechnology) {
        this.networkTechnology = networkTechnology;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setPhoneStatePermission(boolean phoneStatePermission) {
        this.phoneStatePermission = phoneStatePermission;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public void setWifi(boolean wifi) {
        this.wifi = wifi;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    public void setSubtitle(@Nullable String subtitleText) {
        // Overrides the subtitle setter but stores into subtitleText under its own bit, 0x100;
        // only networkTechnologyRow shows it.
        this.subtitleText = subtitleText;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing drops earlier single bits. 0x200 alone is enough
            // because every mask in executeBindings includes 0x200 as well.
            mDirtyFlags = 0x200L;
        }
        // The nested rows are invalidated too, so their own rebinds, run from executeBindings,
        // repaint everything.
        toolbarL.invalidateAll();
        locationRow.invalidateAll();
        locationPermissionRow.invalidateAll();
        myLocationRow.invalidateAll();
        networkRow.invalidateAll();
        networkTechnologyRow.invalidateAll();
        phoneStatePermissionRow.invalidateAll();
        wifiRow.invalidateAll();
        saveB.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The checks stop at the first child with pending work, so their order does not change the
        // result.
        if (toolbarL.hasPendingBindings()) {
            return true;
        }
        if (locationRow.hasPendingBindings()) {
            return true;
        }
        if (locationPermissionRow.hasPendingBindings()) {
            return true;
        }
        if (myLocationRow.hasPendingBindings()) {
            return true;
        }
        if (networkRow.hasPendingBindings()) {
            return true;
        }
        if (networkTechnologyRow.hasPendingBindings()) {
            return true;
        }
        if (phoneStatePermissionRow.hasPendingBindings()) {
            return true;
        }
        if (wifiRow.hasPendingBindings()) {
            return true;
        }
        if (saveB.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The ids map one-to-one onto the setters; a Boolean id given null throws on unboxing.
        if (23 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else if (5 == variableId) {
            setLocation((Boolean) variable);
        } else if (17 == variableId) {
            setLocationPermission((Boolean) variable);
        } else if (20 == variableId) {
            setMyLocation((Boolean) variable);
        } else if (21 == variableId) {
            setNetwork((Boolean) variable);
        } else if (22 == variableId) {
            setNetworkTechnology((Boolean) variable);
        } else if (26 == variableId) {
            setPhoneStatePermission((Boolean) variable);
        } else if (42 == variableId) {
            setWifi((Boolean) variable);
        } else if (30 == variableId) {
            setSubtitle((String) variable);
        } else {
            // Unknown ids return false, so the caller can tell this layout lacks the variable.
            return false;
        }
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbarL.setLifecycleOwner(lifecycleOwner);
        locationRow.setLifecycleOwner(lifecycleOwner);
        locationPermissionRow.setLifecycleOwner(lifecycleOwner);
        myLocationRow.setLifecycleOwner(lifecycleOwner);
        networkRow.setLifecycleOwner(lifecycleOwner);
        networkTechnologyRow.setLifecycleOwner(lifecycleOwner);
        phoneStatePermissionRow.setLifecycleOwner(lifecycleOwner);
        wifiRow.setLifecycleOwner(lifecycleOwner);
        saveB.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and then zeroing under the lock means a setter called during the rebind sets
            // fresh bits that survive for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each mask is one variable's bit plus 0x200, so a full rebind takes every branch. For
        // example, a lone setWifi leaves 0x80, and only the 0x280 branch runs.
        if ((dirtyFlags & 0x201L) != 0) {
            locationRow.setClickListener(clickListener);
            locationPermissionRow.setClickListener(clickListener);
            myLocationRow.setClickListener(clickListener);
            networkRow.setClickListener(clickListener);
            networkTechnologyRow.setClickListener(clickListener);
            phoneStatePermissionRow.setClickListener(clickListener);
            wifiRow.setClickListener(clickListener);
            // saveB takes the listener but, unlike the rows, gets no enabled state here.
            saveB.setClickListener(clickListener);
        }
        if ((dirtyFlags & 0x202L) != 0) {
            // Negated: a passing check (true) disables the row and a failing one enables it.
            locationRow.setEnabled(!location);
        }
        if ((dirtyFlags & 0x204L) != 0) {
            locationPermissionRow.setEnabled(!locationPermission);
        }
        if ((dirtyFlags & 0x208L) != 0) {
            myLocationRow.setEnabled(!myLocation);
        }
        if ((dirtyFlags & 0x210L) != 0) {
            networkRow.setEnabled(!network);
        }
        if ((dirtyFlags & 0x220L) != 0) {
            networkTechnologyRow.setEnabled(!networkTechnology);
        }
        if ((dirtyFlags & 0x240L) != 0) {
            phoneStatePermissionRow.setEnabled(!phoneStatePermission);
        }
        if ((dirtyFlags & 0x280L) != 0) {
            wifiRow.setEnabled(!wifi);
        }
        if ((dirtyFlags & 0x300L) != 0) {
            // No other variable uses bit 0x100, so a subtitle change repaints only this row.
            networkTechnologyRow.setSubtitle(subtitleText);
        }
        if ((dirtyFlags & 0x200L) != 0) {
            // Titles are fixed keys, one per check, and usernames are the localized labels. Both
            // are set only on a full rebind because no variable feeds them.
            locationRow.setTitle("location");
            locationRow.setUsername(getRoot().getResources().getString(R.string.device_check_location));
            locationPermissionRow.setTitle("locationPermission");
            locationPermissionRow.setUsername(getRoot().getResources().getString(R.string.device_check_locationPermission));
            myLocationRow.setTitle("myLocation");
            myLocationRow.setUsername(getRoot().getResources().getString(R.string.device_check_myLocation));
            networkRow.setTitle("network");
            networkRow.setUsername(getRoot().getResources().getString(R.string.device_check_network));
            networkTechnologyRow.setTitle("networkTechnology");
            networkTechnologyRow.setUsername(getRoot().getResources().getString(R.string.device_check_networkTechnology));
            phoneStatePermissionRow.setTitle("phoneStatePermission");
            phoneStatePermissionRow.setUsername(getRoot().getResources().getString(R.string.device_check_phoneStatePermission));
            wifiRow.setTitle("wifi");
            wifiRow.setUsername(getRoot().getResources().getString(R.string.device_check_wifi));
        }
        // The children run after their values are set, so each nested rebind sees this pass's
        // values in the same pass.
        executeBindingsOn(toolbarL);
        executeBindingsOn(locationRow);
        executeBindingsOn(locationPermissionRow);
        executeBindingsOn(myLocationRow);
        executeBindingsOn(networkRow);
        executeBindingsOn(networkTechnologyRow);
        executeBindingsOn(phoneStatePermissionRow);
        executeBindingsOn(wifiRow);
        executeBindingsOn(saveB);
    }
}
