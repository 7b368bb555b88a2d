/*
 * Maps the root RelativeLayout and the ViewPager of the walkthrough screen, keeping the binding
 * life cycle running with nothing to bind. invalidateAll sets one dirty bit and requests a rebind,
 * and executeBindings clears it. setVariable and onFieldChange refuse every input. The pager's
 * content therefore comes from other code, not from this binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

/**
 * Binds f_walkthroughs, the pager of the walkthrough pages. It has no variables.
 * Dirty bits: full rebind 0x1.
 */
public class WalkthroughsBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final ViewPager pager;

    /**
     * Starts with every bit set. The constructor's invalidateAll replaces it with 0x1.
     */
    public long mDirtyFlags = -1L;

    public WalkthroughsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 is the root container, and 1 is the pager.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private WalkthroughsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.container = (RelativeLayout) bindings[0];
        this.pager = (ViewPager) bindings[1];
        // Clears the binding tags mapBindings used to find both views.
        this.container.setTag(null);
        this.pager.setTag(null);
        setRootTag(root);
        invalidateAll();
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
        // False for every id, because the layout declares no variables.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // There is nothing to write, so the pass only ends the pending state.
            mDirtyFlags = 0;
        }
    }
}
