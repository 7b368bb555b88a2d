package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_speed_test_device_check: one l_terms_item row per check (location on, location
 * permission, within range, mobile data, network technology, phone-state permission, Wi-Fi off) and
 * the start button. A row shows its action icon while the check fails; the action icon's tag
 * tells the click listener which setting to open.
 * Dirty bits: 0x1 clickListener, 0x2 showHeader, 0x4 showFooter, 0x8 loading, 0x10 selected, 0x20
 * expanded, 0x40 enabled, 0x80 visible, 0x100 subtitleText, full rebind 0x200.
 */
public class SpeedTestDeviceCheckBinding extends PreferencesBinding {

    public static final IncludedLayouts sIncludes;

    static {
        sIncludes = new IncludedLayouts(14);
        sIncludes.setIncludes(0, new String[]{"l_toolbar"}, new int[]{11},
                new int[]{R.layout.l_toolbar});
        sIncludes.setIncludes(1, new String[]{"l_terms_item", "l_terms_item", "l_terms_item", "l_terms_item", "l_terms_item", "l_terms_item", "l_terms_item", "l_button"}, new int[]{4, 5, 6, 7, 8, 9, 10, 12},
                new int[]{R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_terms_item, R.layout.l_button});
    }

    public long mDirtyFlags = -1L;

    public SpeedTestDeviceCheckBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, null));
    }

    private SpeedTestDeviceCheckBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 9
                , (TextView) bindings[2]
                , (ProfileItemBindingBase) bindings[4]
                , (ProfileItemBindingBase) bindings[5]
                , (NestedScrollView) bindings[13]
                , (ProfileItemBindingBase) bindings[6]
                , (ProfileItemBindingBase) bindings[7]
                , (ProfileItemBindingBase) bindings[8]
                , (ProfileItemBindingBase) bindings[9]
                , (ButtonBinding) bindings[12]
                , (TextView) bindings[3]
                , (ToolbarBinding) bindings[11]
                , (ProfileItemBindingBase) bindings[10]);
        setContainedBinding(this.social);
        setContainedBinding(this.firstRow);
        setContainedBinding(this.secondRow);
        setContainedBinding(this.thirdRow);
        setContainedBinding(this.fourthRow);
        setContainedBinding(this.fifthRow);
        setContainedBinding(this.sixthRow);
        setContainedBinding(this.footerRow);
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    public void setSubtitle(@Nullable String subtitleText) {
        this.subtitleText = subtitleText;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x200L;
        }
        social.invalidateAll();
        firstRow.invalidateAll();
        secondRow.invalidateAll();
        thirdRow.invalidateAll();
        fourthRow.invalidateAll();
        fifthRow.invalidateAll();
        sixthRow.invalidateAll();
        footerRow.invalidateAll();
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (social.hasPendingBindings()) {
            return true;
        }
        if (firstRow.hasPendingBindings()) {
            return true;
        }
        if (secondRow.hasPendingBindings()) {
            return true;
        }
        if (thirdRow.hasPendingBindings()) {
            return true;
        }
        if (fourthRow.hasPendingBindings()) {
            return true;
        }
        if (fifthRow.hasPendingBindings()) {
            return true;
        }
        if (sixthRow.hasPendingBindings()) {
            return true;
        }
        if (footerRow.hasPendingBindings()) {
            return true;
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (23 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else if (5 == variableId) {
            setShowHeader((Boolean) variable);
        } else if (17 == variableId) {
            setShowFooter((Boolean) variable);
        } else if (20 == variableId) {
            setLoading((Boolean) variable);
        } else if (21 == variableId) {
            setSelected((Boolean) variable);
        } else if (22 == variableId) {
            setExpanded((Boolean) variable);
        } else if (26 == variableId) {
            setEnabled((Boolean) variable);
        } else if (42 == variableId) {
            setVisible((Boolean) variable);
        } else if (30 == variableId) {
            setSubtitle((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        social.setLifecycleOwner(lifecycleOwner);
        firstRow.setLifecycleOwner(lifecycleOwner);
        secondRow.setLifecycleOwner(lifecycleOwner);
        thirdRow.setLifecycleOwner(lifecycleOwner);
        fourthRow.setLifecycleOwner(lifecycleOwner);
        fifthRow.setLifecycleOwner(lifecycleOwner);
        sixthRow.setLifecycleOwner(lifecycleOwner);
        footerRow.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x201L) != 0) {
            firstRow.setClickListener(clickListener);
            secondRow.setClickListener(clickListener);
            thirdRow.setClickListener(clickListener);
            fourthRow.setClickListener(clickListener);
            fifthRow.setClickListener(clickListener);
            sixthRow.setClickListener(clickListener);
            footerRow.setClickListener(clickListener);
            toolbar.setClickListener(clickListener);
        }
        if ((dirtyFlags & 0x202L) != 0) {
            firstRow.setEnabled(!showHeader);
        }
        if ((dirtyFlags & 0x204L) != 0) {
            secondRow.setEnabled(!showFooter);
        }
        if ((dirtyFlags & 0x208L) != 0) {
            thirdRow.setEnabled(!loading);
        }
        if ((dirtyFlags & 0x210L) != 0) {
            fourthRow.setEnabled(!selected);
        }
        if ((dirtyFlags & 0x220L) != 0) {
            fifthRow.setEnabled(!expanded);
        }
        if ((dirtyFlags & 0x240L) != 0) {
            sixthRow.setEnabled(!enabled);
        }
        if ((dirtyFlags & 0x280L) != 0) {
            footerRow.setEnabled(!visible);
        }
        if ((dirtyFlags & 0x300L) != 0) {
            fifthRow.setSubtitle(subtitleText);
        }
        if ((dirtyFlags & 0x200L) != 0) {
            firstRow.setTitle("location");
            firstRow.setUsername(getRoot().getResources().getString(R.string.device_check_location));
            secondRow.setTitle("locationPermission");
            secondRow.setUsername(getRoot().getResources().getString(R.string.device_check_locationPermission));
            thirdRow.setTitle("myLocation");
            thirdRow.setUsername(getRoot().getResources().getString(R.string.device_check_myLocation));
            fourthRow.setTitle("network");
            fourthRow.setUsername(getRoot().getResources().getString(R.string.device_check_network));
            fifthRow.setTitle("networkTechnology");
            fifthRow.setUsername(getRoot().getResources().getString(R.string.device_check_networkTechnology));
            sixthRow.setTitle("phoneStatePermission");
            sixthRow.setUsername(getRoot().getResources().getString(R.string.device_check_phoneStatePermission));
            footerRow.setTitle("wifi");
            footerRow.setUsername(getRoot().getResources().getString(R.string.device_check_wifi));
        }
        executeBindingsOn(social);
        executeBindingsOn(firstRow);
        executeBindingsOn(secondRow);
        executeBindingsOn(thirdRow);
        executeBindingsOn(fourthRow);
        executeBindingsOn(fifthRow);
        executeBindingsOn(sixthRow);
        executeBindingsOn(footerRow);
        executeBindingsOn(toolbar);
    }
}
