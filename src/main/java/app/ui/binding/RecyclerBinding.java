/*
 * Base type for a screen that holds a RecyclerView under a toolbar include. It keeps a title
 * string that the subclass's setTitle stores and later forwards to the toolbar binding. The
 * constructor takes the RecyclerView before the toolbar binding, and inflate inflates the named
 * layout through ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE = 0;
    @NonNull
    public final ToolbarBinding toolbarBinding;
    @NonNull
    public final RecyclerView recyclerView;
    public java.lang.String title;

    public RecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , final RecyclerView recyclerV, ToolbarBinding toolbarBinding) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerV;
        this.toolbarBinding = toolbarBinding;
    }

    public abstract void setTitle(@Nullable java.lang.String title);

    public static RecyclerBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.f_recyclerview, parent, attachToParent, null);
    }
}
