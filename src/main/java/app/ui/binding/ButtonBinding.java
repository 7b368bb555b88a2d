/*
 * Drives the button layout's text, tint, activated state, enabled state, progress spinner and
 * click listener from seven values. Every setter goes through dirty, which ORs one bit into
 * mDirtyFlags, notifies observers and requests a rebind. executeBindings takes the bits and
 * reapplies each view property whose mask they hit; 0x80 is in every mask, so a full rebind
 * reapplies all of them.
 */
package app.ui.binding;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds l_button. Dirty bits: 0x1 text, 0x2 active, 0x4 color, 0x8 loading, 0x10 disabled,
 * 0x20 enabled, 0x40 click listener, 0x80 full rebind. loading (also named formEnabled) shows the
 * progress and hides the text; the button takes taps only while enabled, not disabled and not
 * loading. color names a colour resource for the button's tint.
 */
public class ButtonBinding extends ActionButton {

    @NonNull
    public final ProgressBar progressView;

    protected String text;

    public String color;

    public boolean loading;

    public boolean disabled;

    /**
     * Starts true, so a new button takes taps until it is disabled, marked loading or set not
     * enabled.
     */
    public boolean enabled = true;

    public View.OnClickListener clickListener;

    public long mDirtyFlags = -1L;

    public ButtonBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: slot 0 the container, slot 1 the text button, slot 2 the progress bar.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private ButtonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ViewGroup) bindings[0], (TextView) bindings[1]);
        this.progressView = (ProgressBar) bindings[2];
        this.rootL.setTag(null);
        this.actionB.setTag(null);
        this.progressView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static ButtonBinding inflate(android.view.LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.l_button, parent, attachToParent, null);
    }

    public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        this.text = text;
        dirty(0x1L, 36);
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        dirty(0x2L, 5);
    }

    public void setColor(@Nullable String color) {
        this.color = color;
        dirty(0x4L, 24);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        dirty(0x8L, 15);
    }

    public void setFormEnabled(boolean formEnabled) {
        // Same value and bit as setLoading: true shows the progress and blocks taps.
        setLoading(formEnabled);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        dirty(0x10L, 4);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        dirty(0x20L, 5);
    }

    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        dirty(0x40L, 23);
    }

    /**
     * Shared body of the setters: the bit is ORed under the lock so other pending bits stay set,
     * then observers are notified with fieldId.
     */
    private void dirty(long bit, int fieldId) {
        synchronized (this) {
            mDirtyFlags |= bit;
        }
        notifyPropertyChanged(fieldId);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Five ids are accepted; active and color have setters but no id here, and a null Boolean
        // fails on unboxing.
        if (36 == variableId) {
            setText((String) variable);
        } else if (15 == variableId) {
            setLoading((Boolean) variable);
        } else if (4 == variableId) {
            setDisabled((Boolean) variable);
        } else if (5 == variableId) {
            setEnabled((Boolean) variable);
        } else if (23 == variableId) {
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
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Mask 0x89 is text, loading and full rebind. With text "Pay" and loading true, the button
        // shows no text and the spinner is visible; with loading false the text returns and the
        // spinner leaves the layout.
        if ((dirtyFlags & 0x89L) != 0) {
            TextViewBindingAdapter.setText(actionB, loading ? null : text);
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x82L) != 0) {
            actionB.setActivated(active);
        }
        // A null color skips this step and leaves the current tint. Otherwise the name is looked
        // up as a colour resource of the app's package, and getIdentifier returns 0 for an unknown
        // name, which clears the tint.
        if ((dirtyFlags & 0x84L) != 0 && color != null) {
            int colorId = actionB.getResources().getIdentifier(color, "color", actionB.getContext().getPackageName());
            actionB.setBackgroundTintList(colorId == 0 ? null : ColorStateList.valueOf(ContextCompat.getColor(actionB.getContext(), colorId)));
        }
        // Mask 0xb8 covers loading, disabled, enabled and full rebind because all three feed one
        // result: enabled true, disabled false and loading true still gives a disabled button.
        if ((dirtyFlags & 0xb8L) != 0) {
            actionB.setEnabled(enabled && !disabled && !loading);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            actionB.setOnClickListener(clickListener);
            // A null listener also turns clickable off; a non-null one turns it on.
            actionB.setClickable(clickListener != null);
        }
    }
}
