/*
 * Base type for a list-item layout with a root linear layout and three text views, plus a label
 * string and a click listener that subclasses set through the abstract setters. The constructor
 * stores its first, second and third text-view arguments as licenseText, nameText and urlText, so
 * callers must pass them in that order. inflate inflates the named layout resource through
 * ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ItemBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE = 0;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView licenseText;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView urlText;
    public java.lang.String label;
    public android.view.View.OnClickListener clickListener;

    public ItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , final LinearLayout root, TextView firstTV, TextView secondTV, TextView thirdTV) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = root;
        this.licenseText = firstTV;
        this.nameText = secondTV;
        this.urlText = thirdTV;
    }

    public abstract void setLabel(@Nullable java.lang.String label);

    public abstract void setClickListener(@Nullable android.view.View.OnClickListener clickListener);

    public static ItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.i_library, parent, attachToParent, null);
    }
}
