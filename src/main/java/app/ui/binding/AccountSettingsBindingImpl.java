/*
 * Keeps the settings panel's flag image and the listeners of its three rows in step with two
 * variables. Each setter stores its value, sets its bit in mDirtyFlags under the lock, notifies
 * observers and requests a rebind. executeBindings then takes the bits and updates only the views
 * whose mask they hit.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds l_account_settings. The language row shows the flag of the current language; the
 * language, communication settings and logout rows share one click listener.
 * Dirty bits: 0x1 flag, 0x2 clickListener, full rebind 0x4.
 */
public class AccountSettingsBindingImpl extends AccountSettingsBinding {

    @NonNull
    public final View changeLanguage;

    @NonNull
    public final ImageView flagIV;

    @NonNull
    public final View changeCommunicationSettings;

    @NonNull
    public final View logout;

    public long mDirtyFlags = -1L;

    public AccountSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots and no includes: slots 0 to 3 feed the superclass's four views, and slots 4
        // to 7 the rows and flag image kept here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, null));
    }

    private AccountSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[2]
                , (ImageView) bindings[1]
                , (View) bindings[0]
                , (TextView) bindings[3]);
        this.changeLanguage = (View) bindings[4];
        this.flagIV = (ImageView) bindings[5];
        this.changeCommunicationSettings = (View) bindings[6];
        this.logout = (View) bindings[7];
        this.rootL.setTag(null);
        this.profilePicIV.setTag(null);
        this.msisdnTV.setTag(null);
        this.usernameTV.setTag(null);
        this.changeLanguage.setTag(null);
        this.flagIV.setTag(null);
        this.changeCommunicationSettings.setTag(null);
        this.logout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setFlag(@Nullable Drawable flag) {
        this.flag = flag;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed; 0x4 is in both masks of executeBindings, so a full rebind
            // sets the image and all three listeners.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 14 routes to setFlag and 23 to setClickListener; a value of the wrong type fails the
        // cast with ClassCastException, and any other id returns false.
        if (14 == variableId) {
            setFlag((Drawable) variable);
        } else if (23 == variableId) {
            setClickListener((View.OnClickListener) variable);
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
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so a setter running during the update leaves its
            // bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Mask 0x5 is flag plus full rebind. After setFlag alone the bits are 0x1: 0x1 & 0x5 is
        // nonzero, so the image changes, while 0x1 & 0x6 is zero, so the listeners are left alone.
        if ((dirtyFlags & 0x5L) != 0) {
            flagIV.setImageDrawable(flag);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            changeLanguage.setOnClickListener(clickListener);
            changeCommunicationSettings.setOnClickListener(clickListener);
            logout.setOnClickListener(clickListener);
        }
    }
}
