/*
 * Binds the account page to its views and applies one variable, the click listener, through
 * ViewDataBinding's dirty-flag cycle. Setters mark a bit and request a rebind. executeBindings
 * later reads and clears the bits under the same lock, then passes the listener to the picture and
 * to the included settings button. Because the settings button is an included l_button binding,
 * invalidation, pending checks, the lifecycle owner and execution are all forwarded to it. Views
 * come from the mapBindings array by index, with the root container at 0.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.view.SquareImageView;

/**
 * Binds f_account, one page of the dashboard's account picker. The click listener goes to the
 * picture and to the settings button.
 * Dirty bits: 0x1 clickListener, full rebind 0x2.
 */
public class AccountBinding extends ItemCardBinding {

    public static final IncludedLayouts sIncludes;

    static {
        // The layout has six binding slots. Slot 5 of the root layout, at index 0, is the included
        // l_button, which mapBindings fills with a ButtonBinding instead of a view.
        sIncludes = new IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"l_button"}, new int[]{5},
                new int[]{R.layout.l_button});
    }

    @NonNull
    public final RelativeLayout container;

    /**
     * Starts as -1 with every bit set, then the constructor's invalidateAll narrows it to 0x2.
     */
    public long mDirtyFlags = -1L;

    public AccountBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, null));
    }

    private AccountBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (ImageView) bindings[1]
                , (TextView) bindings[3]
                , (SquareImageView) bindings[2]
                , (ButtonBinding) bindings[5]
                , (TextView) bindings[4]);
        this.container = (RelativeLayout) bindings[0];
        // Clearing the tags that mapBindings used to find these views frees getTag for other uses.
        this.container.setTag(null);
        this.activeIcon.setTag(null);
        this.profileImage.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        // Registers the included button as part of this binding, so it follows this binding's
        // rebinds.
        setContainedBinding(this.settingsButton);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // The lock guards only mDirtyFlags; clickListener is written before it is taken.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // 23 is the same id that setVariable routes to setClickListener.
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR, so a pending 0x1 is dropped; the full rebind still
            // applies the listener, because 0x2 also matches 0x3.
            mDirtyFlags = 0x2L;
        }
        settingsButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (settingsButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, so callers learn this binding has no such variable.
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
        settingsButton.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after setClickListener alone the flags are 0x1, and after the constructor they
        // are 0x2. Either one matches 0x3, so the current listener, null included, is applied to
        // both targets.
        if ((dirtyFlags & 0x3L) != 0) {
            profileImage.setOnClickListener(clickListener);
            ((ButtonBinding) settingsButton).setClickListener(clickListener);
        }
        // Runs the included button's pending bindings after its listener was set above.
        executeBindingsOn(settingsButton);
    }
}
