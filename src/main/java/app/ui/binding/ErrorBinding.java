/*
 * Holds the views of l_error and pushes one variable, the retry listener, into the included
 * button. setOnRetryClick stores the listener, sets bit 0x1, notifies observers and schedules a
 * rebind. executeBindings later reads and clears the bits under the object's lock, passes the
 * listener on if that bit or the full rebind bit is set, then runs the button's own pending
 * bindings. The button binding is tied to this one for invalidation, pending checks and the
 * lifecycle owner, so the two always rebind together.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds l_error, the loading and error overlay: the progress (loadingLayout, also named
 * progressLayout) and the error with its image, title, message and action button. The retry
 * listener goes to the action button.
 * Dirty bits: 0x1 onRetryClick, full rebind 0x2.
 */
public class ErrorBinding extends ViewDataBinding {

    /**
     * Describes a binding array of seven slots: the l_button include sits inside the view in slot
     * 2 (errorLayout), and its binding is stored in slot 6, which the constructor reads as
     * actionButton.
     */
    public static final IncludedLayouts sIncludes;

    static {
        sIncludes = new IncludedLayouts(7);
        sIncludes.setIncludes(2, new String[]{"l_button"}, new int[]{6},
                new int[]{R.layout.l_button});
    }

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final LinearLayout errorLayout;

    @NonNull
    public final ImageView errorImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ButtonBinding actionButton;

    public View.OnClickListener onRetryClick;

    /** The progress part, the same view as progressLayout. */
    @NonNull
    public final LinearLayout loadingLayout;

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with the full
     * rebind bit 0x2 before any binding pass runs.
     */
    public long mDirtyFlags = -1L;

    public ErrorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings finds the tagged views and the included binding and returns them in a
        // seven-slot array, indexed as sIncludes describes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, null));
    }

    private ErrorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        this.container = (FrameLayout) bindings[0];
        this.progressLayout = (LinearLayout) bindings[1];
        this.loadingLayout = this.progressLayout;
        this.errorLayout = (LinearLayout) bindings[2];
        this.errorImage = (ImageView) bindings[3];
        this.titleText = (TextView) bindings[4];
        this.messageText = (TextView) bindings[5];
        this.actionButton = (ButtonBinding) bindings[6];
        // Clears the tags that mapBindings used to find these views, so they no longer carry
        // binding markers.
        this.container.setTag(null);
        this.progressLayout.setTag(null);
        this.errorLayout.setTag(null);
        this.errorImage.setTag(null);
        this.titleText.setTag(null);
        this.messageText.setTag(null);
        // Registers the included button as a child binding; this must come before invalidateAll,
        // which calls into actionButton.
        setContainedBinding(this.actionButton);
        setRootTag(root);
        invalidateAll();
    }

    public static ErrorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.l_error, parent, attachToParent, null);
    }

    public void setOnRetryClick(@Nullable View.OnClickListener onRetryClick) {
        this.onRetryClick = onRetryClick;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells registered property callbacks about the change first; requestRebind then defers
        // executeBindings, so several setter calls in a row share one pass.
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // Invalidates the button too, so a full rebind of the overlay also redraws its included
        // layout.
        actionButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A change still waiting in the included button counts as pending for the whole overlay.
        if (actionButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the id handled here is accepted; any other id returns false, so the caller knows
        // this layout has no such variable.
        if (23 == variableId) {
            setOnRetryClick((View.OnClickListener) variable);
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
        actionButton.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing under the lock means a setter called during binding sets fresh
            // bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x3 joins the listener bit 0x1 and the full rebind bit 0x2. After setOnRetryClick the
        // flags are 0x1 and the listener is passed; after invalidateAll they are 0x2 and it is
        // passed again. A null listener is passed as it is.
        if ((dirtyFlags & 0x3L) != 0) {
            actionButton.setClickListener(onRetryClick);
        }
        // Runs after the listener is set, so the button applies it in this same pass.
        executeBindingsOn(actionButton);
    }
}
