/*
 * Declares the toolbar include's views and its title value. StoresBindingImpl and
 * WebViewBindingImpl call setTitle on it inside their own executeBindings and then run it through
 * executeBindingsOn. A title set that way is shown in the parent's pass.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract base of the l_toolbar include: the toolbar and its title view. title changes only
 * through setTitle, which schedules a rebind.
 */
public abstract class ToolbarBinding extends ViewDataBinding {

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView titleView;

    /**
     * Holds the last value given to setTitle, and is null before the first call.
     */
    public String title;

    public ToolbarBinding(Object bindingComponent, View root, int localFieldCount, Toolbar toolbar, TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
        this.titleView = titleView;
    }

    public abstract void setTitle(@Nullable String title);
}
