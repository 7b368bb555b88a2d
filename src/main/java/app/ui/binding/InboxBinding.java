/*
 * Holds the inbox's message list and the binding of its included toolbar, both handed in by the
 * concrete binding; it declares no variables.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract base of the inbox (f_inbox): the message list under a toolbar.
 */
public abstract class InboxBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;

    public final ToolbarBinding toolbarLayout;

    public InboxBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView recyclerView, ToolbarBinding toolbarLayout) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.toolbarLayout = toolbarLayout;
    }
}
