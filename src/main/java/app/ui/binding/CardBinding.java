/*
 * Declares the text-button binding used inside other layouts, and stores its text and click
 * listener for the implementing binding to apply.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Abstract base of the v_tbbutton include: one text button, its root. text changes through
 * setText, which schedules a rebind.
 */
public abstract class CardBinding extends ViewDataBinding {

    public final TextView root;

    protected String text;

    public View.OnClickListener clickListener;

    public CardBinding(Object bindingComponent, View root, int localFieldCount, TextView button) {
        super(bindingComponent, root, localFieldCount);
        // root names the button passed in, not the View handed to the superclass.
        this.root = button;
    }

    public String getText() {
        return text;
    }

    public abstract void setText(String text);

    public abstract void setClickListener(View.OnClickListener clickListener);
}
