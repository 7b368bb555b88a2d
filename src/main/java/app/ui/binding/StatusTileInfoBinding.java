/*
 * Connects the seven views of a three-row label and value tile to a binding object. The layout has
 * no expressions, so nothing is ever written to the views. The private constructor takes the views
 * from mapBindings, hands the six text views to StatsBinding and keeps the root container itself.
 * invalidateAll sets the single dirty bit and requests a rebind, and executeBindings only clears
 * it. hasPendingBindings is therefore true from construction until the first binding pass runs.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import gr.selmetix.mobilebroadband.view.AutoResizeTextView;

/**
 * Binds the layout variant of l_status_tile_info: three label and value pairs. It has no
 * variables.
 * Dirty bits: full rebind 0x1.
 */
public class StatusTileInfoBinding extends StatsBinding {

    @NonNull
    public final LinearLayout container;

    /**
     * Starts with every bit set. The constructor's invalidateAll replaces it with 0x1 before any
     * pass can run.
     */
    public long mDirtyFlags = -1L;

    public StatusTileInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns seven slots. Slot 0 is the root LinearLayout, and slots 1 to 6 go to
        // StatsBinding in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, null));
    }

    private StatusTileInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AutoResizeTextView) bindings[1]
                , (AutoResizeTextView) bindings[2]
                , (AutoResizeTextView) bindings[3]
                , (AutoResizeTextView) bindings[4]
                , (AutoResizeTextView) bindings[5]
                , (AutoResizeTextView) bindings[6]);
        this.container = (LinearLayout) bindings[0];
        // Clearing the tags mapBindings used to find the views leaves each tag free for other
        // code.
        this.container.setTag(null);
        this.firstLabelView.setTag(null);
        this.firstValueView.setTag(null);
        this.secondLabelView.setTag(null);
        this.secondValueView.setTag(null);
        this.thirdLabelView.setTag(null);
        this.thirdValueView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, not OR, so 0x1 is the only bit this class ever sets.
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
        // Returning false tells the caller that no variable with this id belongs to the layout.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing the flag is all the pass does, since there is nothing to write.
            mDirtyFlags = 0;
        }
    }
}
