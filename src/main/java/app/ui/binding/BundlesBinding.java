/*
 * Base type for a layout binding that exposes an image view and a nested header-title binding as
 * final fields, which the constructor sets once. The static inflate method inflates the layout
 * resource it names through ViewDataBinding and returns the subclass instance built for it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BundlesBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE = 0;
    @NonNull
    public final ImageView bundlesIcon;
    @NonNull
    public final HeaderTitleBinding headerBinding;

    public BundlesBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView bundlesIcon, HeaderTitleBinding headerBinding) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bundlesIcon = bundlesIcon;
        this.headerBinding = headerBinding;
    }

    public static BundlesBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.i_inbox, parent, attachToParent, null);
    }
}
