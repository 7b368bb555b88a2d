/*
 * Passes a title down to an included toolbar binding. setTitle stores the string, marks bit 0x2
 * and requests a rebind. executeBindings then swaps the flags out under the lock and forwards the
 * title to the toolbar when 0x2 or the full-invalidate bit 0x4 is set. It then runs the toolbar
 * binding, so the title reaches its view in the same pass. Changes reported by the toolbar
 * include, local field 0, mark bit 0x1.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import gr.selmetix.mobilebroadband.R;

public class RecyclerBindingImpl extends RecyclerBinding {

    public static final IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        // Three slots: 0 is the root, 1 the toolbar include and 2 the RecyclerView found by id.
        sIncludes = new IncludedLayouts(3);
        sIncludes.setIncludes(0
                , new String[]{"l_toolbar"}
                , new int[]{1}
                , new int[]{R.layout.l_toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerV, 2);
    }

    @NonNull
    public final RelativeLayout rootLayout;
    /**
     * Starts at -1 so every bit is set until invalidateAll narrows it to 0x4.
     */
    public long mDirtyFlags = -1L;

    public RecyclerBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    // the views are mapped once and handed on to the super constructor
    private RecyclerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves field 0 for the toolbar include, which is the field
        // onFieldChange dispatches on.
        super(bindingComponent, root, 1
                , (RecyclerView) bindings[2]
                , (ToolbarBinding) bindings[1]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setContainedBinding(this.toolbarBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        // The toolbar is invalidated too, so its own title view is rewritten on the next pass.
        toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 36 is accepted; any other id returns false.
        if (36 == variableId) {
            setTitle((java.lang.String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable java.lang.String title) {
        this.title = title;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolbarBinding((ToolbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeToolbarBinding(ToolbarBinding ToolbarBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbarBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = this.title;
        // Mask 0x6 skips the forward when only the toolbar reported a change (flags 0x1), so the
        // toolbar keeps the title it already has.
        if ((dirtyFlags & 0x6L) != 0) {
            this.toolbarBinding.setTitle(title);
        }
        executeBindingsOn(toolbarBinding);
    }
}
