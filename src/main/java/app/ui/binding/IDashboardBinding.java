/*
 * Inflates and binds one dashboard cell: a ConstraintLayout root and the DashboardTile inside it,
 * both read from a two-slot array built by mapBindings. With no variables, the dirty bit only
 * records that a full rebind was asked for. executeBindings clears it and writes nothing to either
 * view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.view.DashboardTile;

/**
 * Binds i_dashboard, one dashboard grid cell: a tile (mainL) in a ConstraintLayout that gives it
 * its aspect ratio. It has no variables.
 * Dirty bits: full rebind 0x1.
 */
public class IDashboardBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final DashboardTile mainL;

    public long mDirtyFlags = -1L;

    public IDashboardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root ConstraintLayout and slot 1 is the tile; there are no includes, so
        // null is passed instead of an includes table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private IDashboardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.container = (ConstraintLayout) bindings[0];
        this.mainL = (DashboardTile) bindings[1];
        // Clears the tags that mapBindings used to find both views.
        this.container.setTag(null);
        this.mainL.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static IDashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing null as the component makes the library use its default; attachToParent decides
        // whether the cell is added to parent at once.
        return ViewDataBinding.inflateInternal(inflater, R.layout.i_dashboard, parent, attachToParent, null);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Only clears the bits; with no variables there is nothing to write to the views.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
