/*
 * Builds the inbox binding from a three-slot array: the root layout, the included toolbar's
 * binding and the RecyclerView. With no variables of its own, its work is to keep the toolbar
 * binding in step. Invalidation, pending checks, the lifecycle owner and each executeBindings pass
 * are all forwarded to the toolbar, while its own single bit only marks a full rebind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_inbox. It has no variables.
 * Dirty bits: full rebind 0x1.
 */
public class InboxBindingImpl extends InboxBinding {

    public static final IncludedLayouts sIncludes;

    static {
        // The l_toolbar include sits directly in the root (slot 0), and its binding lands in slot
        // 1, ahead of the RecyclerView in slot 2.
        sIncludes = new IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"l_toolbar"}, new int[]{1},
                new int[]{R.layout.l_toolbar});
    }

    @NonNull
    public final RelativeLayout container;

    public long mDirtyFlags = -1L;

    public InboxBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, null));
    }

    private InboxBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (RecyclerView) bindings[2]
                , (ToolbarBinding) bindings[1]);
        this.container = (RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.recyclerView.setTag(null);
        // Ties the toolbar binding to this one; it must come before invalidateAll, which calls
        // toolbarLayout.invalidateAll.
        setContainedBinding(this.toolbarLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending change in the toolbar makes the inbox report pending too.
        if (toolbarLayout.hasPendingBindings()) {
            return true;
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
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Even with no bits of its own to apply, each pass runs the toolbar's pending bindings.
        executeBindingsOn(toolbarLayout);
    }
}
