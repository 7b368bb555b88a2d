/*
 * Declares the views of one speed-test run row and the three values that drive them: whether start
 * is enabled, whether progress shows, and the status text. The values are protected and read
 * through getters. The setters are abstract so the implementing binding can mark itself dirty and
 * rebind. inflate builds the i_test_run layout through the data binding runtime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import gr.selmetix.mobilebroadband.R;

/**
 * Abstract base of one speed-test run row (i_test_run): the day, a status line and the start
 * button (l_button, id startB). Change the values through their setters (Kotlin properties).
 */
public abstract class TestRunBinding extends ViewDataBinding {

    public final TextView dayTitleTV;

    /**
     * This is the binding of an included button layout, not a plain view, so values for the button
     * are set on that binding.
     */
    public final ButtonBinding startB;

    public final TextView statusTV;

    /**
     * Defaults to false until setStartEnabled is called.
     */
    protected boolean startEnabled;

    protected boolean progressVisible;

    /**
     * Null until setStatusText is called.
     */
    protected String statusText;

    public TestRunBinding(Object bindingComponent, View root, int localFieldCount, TextView dayTitleTV, ButtonBinding startB, TextView statusTV) {
        super(bindingComponent, root, localFieldCount);
        this.dayTitleTV = dayTitleTV;
        this.startB = startB;
        this.statusTV = statusTV;
    }

    /**
     * When attachToParent is true, the row is added to parent as it is inflated.
     */
    public static TestRunBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.i_test_run, parent, attachToParent, null);
    }

    public boolean getStartEnabled() {
        return startEnabled;
    }

    public boolean getProgressVisible() {
        return progressVisible;
    }

    public String getStatusText() {
        return statusText;
    }

    public abstract void setStartEnabled(boolean startEnabled);

    public abstract void setProgressVisible(boolean progressVisible);

    public abstract void setStatusText(String statusText);
}
