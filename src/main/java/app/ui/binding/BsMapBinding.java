/*
 * Holds the technology selected in the map's bottom sheet and exposes the sheet's container and
 * segmented radio group. setTechnology stores the value, marks bit 0x1 under the lock, notifies
 * observers of id 35 and requests a rebind. executeBindings only clears the bits, so no view is
 * updated from technology here, and readers take it through getTechnology.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import info.hoang8f.android.segmented.SegmentedGroup;

import gr.selmetix.common.model.RetrieveSpeedsResponse;

/**
 * Binds bs_map, the coverage map's bottom sheet: the technology choice. technology is the one
 * selected.
 * Dirty bits: 0x1 technology, full rebind 0x2.
 */
public class BsMapBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final SegmentedGroup radioGroup;

    protected RetrieveSpeedsResponse.Technology technology;

    public long mDirtyFlags = -1L;

    public BsMapBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots and no includes: slot 0 is the container and slot 1 the radio group.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private BsMapBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.container = (LinearLayout) bindings[0];
        this.radioGroup = (SegmentedGroup) bindings[1];
        this.container.setTag(null);
        this.radioGroup.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public RetrieveSpeedsResponse.Technology getTechnology() {
        return technology;
    }

    public void setTechnology(@Nullable RetrieveSpeedsResponse.Technology technology) {
        this.technology = technology;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, replacing the all-ones starting value, so
            // hasPendingBindings stays true until the first executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only 35 is accepted; a value of another type fails the cast with ClassCastException.
        if (35 == variableId) {
            setTechnology((RetrieveSpeedsResponse.Technology) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing is all this pass does; the next setTechnology or invalidateAll makes
        // hasPendingBindings true again.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
