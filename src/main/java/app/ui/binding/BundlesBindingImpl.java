/*
 * Concrete binding for the bundles layout. The public constructor maps the view tree into four
 * slots, and the private one hands the icon and the header include to the base class. The
 * dirty-flag methods keep this binding and the nested header binding in step. It keeps no
 * variables of its own, so executeBindings only clears its flags and then runs the header binding.
 * Field changes from the header, registered as local field 0, mark bit 0x1 dirty.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import carbon.widget.ConstraintLayout;

import gr.selmetix.mobilebroadband.R;

public class BundlesBindingImpl extends BundlesBinding {

    public static final IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slot layout for mapBindings: 0 is the root, 1 the layout holding the include, 2 the
        // header include and 3 the icon found by id, four slots in all.
        sIncludes = new IncludedLayouts(4);
        sIncludes.setIncludes(1
            , new String[]{"v_header_title"}
            , new int[]{2}
            , new int[]{R.layout.v_header_title});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bundles_group_iv, 3);
    }

    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final RelativeLayout bundlesLayout;
    /**
     * Starts at -1 so every bit is set until the constructor's invalidateAll replaces it with 0x2.
     */
    public long mDirtyFlags = -1L;

    public BundlesBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    // the views are mapped once and handed on to the super constructor
    private BundlesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves field 0 for the header binding, which is the field
        // onFieldChange dispatches on.
        super(bindingComponent, root, 1
            , (ImageView) bindings[3]
            , (HeaderTitleBinding) bindings[2]
        );
        // Marks the header as contained in this binding, so its rebinds are driven from here
        // through executeBindingsOn.
        setContainedBinding(this.headerBinding);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.bundlesLayout = (RelativeLayout) bindings[1];
        this.bundlesLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // Invalidating this binding must also invalidate the header, otherwise the header's views
        // would not be rewritten on the next pass.
        headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (headerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeHeaderBinding((HeaderTitleBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeHeaderBinding(HeaderTitleBinding HeaderBinding, int fieldId) {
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
        headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(headerBinding);
    }
}
