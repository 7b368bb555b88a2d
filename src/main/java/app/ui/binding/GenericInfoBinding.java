/*
 * Maps the views of f_generic_info into the fields of FGenericInfoBinding and carries one
 * variable, the click listener, onto the root of the included button. setClickListener stores the
 * listener, sets bit 0x1 and schedules a rebind. executeBindings takes and clears the bits under
 * the lock, sets the listener when that bit or the full rebind bit is set, then runs the button's
 * own bindings. The included button shares invalidation, pending checks and the lifecycle owner
 * with this binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_generic_info. The click listener goes to the action button's root (id buttonL).
 * Dirty bits: 0x1 clickListener, full rebind 0x2.
 */
public class GenericInfoBinding extends FGenericInfoBinding {

    /**
     * Seven slots: the l_button include lies inside contentLayout (slot 4), and its binding lands
     * in slot 6, which is handed to the base as buttonL.
     */
    public static final IncludedLayouts sIncludes;

    static {
        sIncludes = new IncludedLayouts(7);
        sIncludes.setIncludes(4, new String[]{"l_button"}, new int[]{6},
                new int[]{R.layout.l_button});
    }

    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final LinearLayout contentLayout;

    public long mDirtyFlags = -1L;

    public GenericInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, null));
    }

    private GenericInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor receives the slots out of layout order: 6 for the button, 1 for the
        // collapsing toolbar, 2 for the header, 5 for the title and 3 for the toolbar. Slots 0 and
        // 4 stay in this class.
        super(bindingComponent, root, 1
                , (ButtonBinding) bindings[6]
                , (CollapsingToolbarLayout) bindings[1]
                , (ImageView) bindings[2]
                , (TextView) bindings[5]
                , (Toolbar) bindings[3]);
        this.coordinator = (CoordinatorLayout) bindings[0];
        this.contentLayout = (LinearLayout) bindings[4];
        this.coordinator.setTag(null);
        this.collapsingToolbar.setTag(null);
        this.header.setTag(null);
        this.toolbar.setTag(null);
        this.contentLayout.setTag(null);
        this.titleTV.setTag(null);
        // Must come before invalidateAll, which calls buttonL.invalidateAll.
        setContainedBinding(this.buttonL);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // A full rebind of the page also invalidates the included button.
        buttonL.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A change pending in the included button counts as pending for the page.
        if (buttonL.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (23 == variableId) {
            setClickListener((View.OnClickListener) variable);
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
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        buttonL.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x3 covers the listener bit 0x1 and the full rebind bit 0x2, so the listener is put back
        // after invalidateAll as well as after setClickListener.
        if ((dirtyFlags & 0x3L) != 0) {
            // The listener goes on the outer view of the included layout, not through a
            // ButtonBinding setter.
            buttonL.root.setOnClickListener(clickListener);
        }
        executeBindingsOn(buttonL);
    }
}
