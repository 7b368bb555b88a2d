/*
 * Declares the shared fields of the communication settings screen: the toolbar and button
 * bindings, and two segmented groups, each with an ON and an OFF radio button. It also holds the
 * two variables, clickListener and loading, which a concrete binding stores through the abstract
 * setters. The constructor only assigns the views it is handed, and inflate builds the layout
 * through the data binding library, which returns the concrete class.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.databinding.ViewDataBinding;

import info.hoang8f.android.segmented.SegmentedGroup;

import gr.selmetix.mobilebroadband.R;

/**
 * Abstract base of the communication settings (f_communication_settings): two yes/no choices
 * and a save button (l_button) under a toolbar.
 */
public abstract class FCommunicationSettingsBinding extends ViewDataBinding {

    public final ToolbarBinding header;

    public final ButtonBinding inputL;

    public final SegmentedGroup thirdGroup;

    public final RadioButton thirdOFF;

    public final RadioButton thirdON;

    public final SegmentedGroup windGroup;

    public final RadioButton windOFF;

    public final RadioButton windON;

    public View.OnClickListener clickListener;

    public boolean loading;

    /**
     * localFieldCount is passed on to ViewDataBinding, which uses it to size its tracking of
     * observable fields.
     */
    public FCommunicationSettingsBinding(Object bindingComponent, View root, int localFieldCount, ToolbarBinding header, ButtonBinding inputL, SegmentedGroup thirdGroup, RadioButton thirdOFF, RadioButton thirdON, SegmentedGroup windGroup, RadioButton windOFF, RadioButton windON) {
        super(bindingComponent, root, localFieldCount);
        this.header = header;
        this.inputL = inputL;
        this.thirdGroup = thirdGroup;
        this.thirdOFF = thirdOFF;
        this.thirdON = thirdON;
        this.windGroup = windGroup;
        this.windOFF = windOFF;
        this.windON = windON;
    }

    public static FCommunicationSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.f_communication_settings, parent, attachToParent, null);
    }

    /**
     * A concrete binding stores the listener and schedules a rebind; this class only declares the
     * contract.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);

    public abstract void setLoading(boolean loading);
}
