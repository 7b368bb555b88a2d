package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract base for the preferences layout. The rows, toolbar and social section are included
 * child bindings, stored here as fields.
 */
public abstract class PreferencesBinding extends ViewDataBinding {

    public final ProfileItemBindingBase firstRow;

    public final ProfileItemBindingBase secondRow;

    public final ProfileItemBindingBase thirdRow;

    public final ProfileItemBindingBase fourthRow;

    public final ProfileItemBindingBase fifthRow;

    public final ProfileItemBindingBase sixthRow;

    public final ButtonBinding toolbar;

    public final ToolbarBinding social;

    public final ProfileItemBindingBase footerRow;

    /**
     * These fields hold the layout variables that the abstract setters below receive.
     */
    public View.OnClickListener clickListener;

    public boolean selected;

    public boolean visible;

    public boolean enabled;

    public boolean showHeader;

    public boolean showFooter;

    public boolean expanded;

    public boolean loading;

    public String subtitleText;

    /**
     * The fieldId is passed to ViewDataBinding as the number of local observable fields.
     */
    public PreferencesBinding(Object component, View root, int fieldId, TextView title, ProfileItemBindingBase firstRow, ProfileItemBindingBase secondRow, NestedScrollView contentScroll, ProfileItemBindingBase thirdRow, ProfileItemBindingBase fourthRow, ProfileItemBindingBase fifthRow, ProfileItemBindingBase sixthRow, ButtonBinding toolbar, TextView subtitle, ToolbarBinding social, ProfileItemBindingBase footerRow) {
        super(component, root, fieldId);
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.fourthRow = fourthRow;
        this.fifthRow = fifthRow;
        this.sixthRow = sixthRow;
        this.toolbar = toolbar;
        this.social = social;
        this.footerRow = footerRow;
    }

    public abstract void setClickListener(android.view.View.OnClickListener clickListener);

    public abstract void setEnabled(boolean enabled);

    public abstract void setExpanded(boolean expanded);

    public abstract void setLoading(boolean loading);

    public abstract void setSelected(boolean selected);

    public abstract void setShowFooter(boolean showFooter);

    public abstract void setShowHeader(boolean showHeader);

    public abstract void setSubtitle(String subtitle);

    public abstract void setVisible(boolean visible);

    public static final int DEFAULT = 0x0;

    public static PreferencesBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.f_speed_test_device_check, parent, attachToParent, null);
    }
}
