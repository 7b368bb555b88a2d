/*
 * Maps the five binding slots of the stores layout and owns the toolbar and store-panel include
 * bindings. During executeBindings it applies the click handler and the toolbar title. setHandler
 * and invalidateAll set dirty bits and request a rebind. The scheduled pass reads and clears the
 * bits under the lock, writes the views, and then runs both included bindings so their pending
 * changes land in the same pass. The lifecycle owner and invalidation are passed down to both
 * includes, and hasPendingBindings also reports their pending work.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.MapView;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_stores. handler goes to the information line and the store panel.
 * Dirty bits: 0x1 handler, full rebind 0x2.
 */
public class StoresBindingImpl extends StoresBinding {

    public static final IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new IncludedLayouts(5);
        // The root, slot 0, includes l_toolbar in slot 2 and l_stores in slot 3. Together with the
        // map in slot 4, this fills the five slots.
        sIncludes.setIncludes(0, new String[]{"l_toolbar", "l_stores"}, new int[]{2, 3},
                new int[]{R.layout.l_toolbar, R.layout.l_stores});
        sViewsWithIds = new SparseIntArray();
        // The map has no binding expression, so it is found by id, not by a tag, and its tag is
        // never cleared below.
        sViewsWithIds.put(R.id.mapView, 4);
    }

    @NonNull
    public final RelativeLayout container;

    public long mDirtyFlags = -1L;

    public StoresBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private StoresBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
                , (LStoresBinding) bindings[3]
                , (TextView) bindings[1]
                , (MapView) bindings[4]
                , (ToolbarBinding) bindings[2]);
        this.container = (RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.informationTV.setTag(null);
        // Making the includes contained bindings ties their rebinds to this binding's pass.
        setContainedBinding(this.informationL);
        setContainedBinding(this.toolbarLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setHandler(@Nullable View.OnClickListener handler) {
        this.handler = handler;
        synchronized (this) {
            // OR keeps a pending full rebind in place. setHandler alone leaves 0x1, and after
            // construction it leaves 0x3.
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
        // Invalidating the includes as well makes a full rebind refresh their views, not only this
        // layout's.
        informationL.invalidateAll();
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
        // Pending work in either include counts, even when this binding's own flags are clear.
        if (informationL.hasPendingBindings()) {
            return true;
        }
        if (toolbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (23 == variableId) {
            setHandler((View.OnClickListener) variable);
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
        // Each include gets the same owner as this binding.
        informationL.setLifecycleOwner(lifecycleOwner);
        toolbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Mask 0x3 covers a handler change and a full rebind. After setHandler alone the flags are
        // 0x1, so the listeners are set and the title block below is skipped. A null handler is
        // passed on as null.
        if ((dirtyFlags & 0x3L) != 0) {
            informationL.setClickListener(handler);
            informationTV.setOnClickListener(handler);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // The title is reloaded from resources only on a full rebind, bit 0x2.
            toolbarLayout.setTitle(getRoot().getResources().getString(R.string.stores_title));
        }
        // The includes run after their values were set above, so the new listener and title appear
        // in this same pass.
        executeBindingsOn(informationL);
        executeBindingsOn(toolbarLayout);
    }
}
