/*
 * Holds the button layout's container and text view for the button bindings that extend it, and
 * leaves setActive to them.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Abstract base of the l_button include: rootL holds the button actionB (its first child, the
 * click target) and the progress shown while loading. root is rootL for Java callers.
 */
public abstract class ActionButton extends ViewDataBinding {

    public final ViewGroup rootL;

    /**
     * Set to the same object as rootL; the View passed as root only reaches the superclass.
     */
    public final ViewGroup root;

    public final TextView actionB;

    public boolean active;

    public ActionButton(Object bindingComponent, View root, int localFieldCount, ViewGroup rootL, TextView actionB) {
        super(bindingComponent, root, localFieldCount);
        this.rootL = rootL;
        this.root = rootL;
        this.actionB = actionB;
    }

    public abstract void setActive(boolean active);
}
