/*
 * Follows the map binding's pattern but has five slots and one boolean, empty: the root, the info
 * button, mapV, backBtn and the nested bs binding. setEmpty records the value, marks bit 0x1 and
 * requests a rebind. executeBindings clears the flags and only forwards to bs, so empty reaches no
 * view here. invalidateAll, hasPendingBindings and setLifecycleOwner each reach bs as well, which
 * keeps the nested layout in step.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_speed_map_hms, the coverage map: the map, the info button, the technology sheet
 * (bs_map, id bs) and the back button.
 * Dirty bits: 0x1 empty, full rebind 0x2.
 */
public class SpeedMapHmsBinding extends ViewDataBinding {

    public static final IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        // Five slots: 0 is the root, 1 the info button and 3 the bs_map include, while 2 and 4 are
        // the id-only views listed below.
        sIncludes = new IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[]{"bs_map"}, new int[]{3},
                new int[]{R.layout.bs_map});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mapV, 2);
        // backBtn, like mapV, is found by id only and has no tag cleared in the constructor.
        sViewsWithIds.put(R.id.backBtn, 4);
    }

    @NonNull
    public final CoordinatorLayout container;

    @NonNull
    public final View infoBtn;

    @NonNull
    public final View mapV;

    @NonNull
    public final BsMapBinding bs;

    @NonNull
    public final View backBtn;

    public boolean empty;

    /**
     * -1 sets every bit; the constructor's invalidateAll replaces it with 0x2 alone.
     */
    public long mDirtyFlags = -1L;

    public SpeedMapHmsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private SpeedMapHmsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        this.container = (CoordinatorLayout) bindings[0];
        this.infoBtn = (View) bindings[1];
        this.mapV = (View) bindings[2];
        this.bs = (BsMapBinding) bindings[3];
        this.backBtn = (View) bindings[4];
        this.container.setTag(null);
        // Only the root and infoBtn carried binding tags; mapV and backBtn were matched by id.
        this.infoBtn.setTag(null);
        setContainedBinding(this.bs);
        setRootTag(root);
        invalidateAll();
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies with id 3, the same id setVariable accepts for empty.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        bs.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A clean parent still reports pending work while bs has unbound changes.
        if (bs.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (3 == variableId) {
            setEmpty((Boolean) variable);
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
        // bs gets the same owner, so both layouts observe against one lifecycle.
        bs.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(bs);
    }
}
