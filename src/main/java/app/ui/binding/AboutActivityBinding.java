/*
 * Binds the About screen. The constructor maps the inflated view tree into 22 slots, hands them to
 * the base binding and registers seven included rows as child bindings. A click listener, fixed
 * titles and one icon are then pushed into those rows and into three image buttons. Setters and
 * invalidateAll record pending work as bits in dirtyFlags under the binding's lock.
 * executeBindings takes and clears those bits, applies only the matching groups, then runs each
 * child's own pending bindings, while hasPendingBindings, invalidateAll and setLifecycleOwner
 * repeat their work on the seven children so parent and rows stay in step.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import gr.selmetix.mobilebroadband.R;

public class AboutActivityBinding extends AboutBaseBinding {
    /**
     * Sized for the 22 view slots that mapBindings fills; the static block below records which of
     * those slots hold included layouts.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(22);
    public static final SparseIntArray sViewIds;
    public final CoordinatorLayout coordinatorLayout;
    public final LinearLayout containerLayout;
    // Dirty bits: 0x1-0x40 included rows, 0x80 click listener, 0x100 full rebind
    public long dirtyFlags;

    static {
        // Declares that the view in slot 3 (containerLayout) contains seven includes of l_about,
        // which mapBindings places in slots 5 to 11 as child bindings rather than plain views.
        sIncludes.setIncludes(0x3, new String[] { "l_about", "l_about", "l_about", "l_about", "l_about", "l_about", "l_about" }, new int[] { 0x5, 0x6, 0x7, 0x8, 0x9, 0xa, 0xb }, new int[] { R.layout.l_about, R.layout.l_about, R.layout.l_about, R.layout.l_about, R.layout.l_about, R.layout.l_about, R.layout.l_about });
        // Maps view ids that carry no binding expressions to slots 12 to 21 so mapBindings can
        // still place them in the array; for example R.id.versionTV lands in slot 19 (0x13).
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.appbar, 0xc);
        sViewIds.put(R.id.collapsing, 0xd);
        sViewIds.put(R.id.toolbar, 0xe);
        sViewIds.put(R.id.circle_collapsed_target, 0xf);
        sViewIds.put(R.id.headerIV, 0x10);
        sViewIds.put(R.id.socialL, 0x11);
        sViewIds.put(R.id.anchorV, 0x12);
        sViewIds.put(R.id.versionTV, 0x13);
        sViewIds.put(R.id.scrollV, 0x14);
        sViewIds.put(R.id.logoIV, 0x15);
    }

    public AboutActivityBinding(DataBindingComponent component, View root) {
        // 0x16 is 22, the array length, covering slots 0 to 21 used by the includes and the id map
        // above.
        this(component, root, ViewDataBinding.mapBindings(component, root, 0x16, sIncludes, sViewIds));
    }

    private AboutActivityBinding(DataBindingComponent component, View root, Object[] objects) {
        // Passes 7 as the number of local observable fields, matching the cases 0 to 6 handled in
        // onFieldChange; every other argument is an array slot cast to the view or binding type
        // the base constructor takes.
        super(component, root, 0x7, (AboutItemBinding) objects[0xb], (View) objects[0x12], (AppBarLayout) objects[0xc], (ImageView) objects[0xf], (CollapsingToolbarLayout) objects[0xd], (AboutItemBinding) objects[0x5], (AboutItemBinding) objects[0x6], (ImageView) objects[0x1], (ImageView) objects[0x10], (ImageView) objects[0x15], (NestedScrollView) objects[0x14], (RelativeLayout) objects[0x11], (AboutItemBinding) objects[0x9], (AboutItemBinding) objects[0x7], (AboutItemBinding) objects[0x8], (Toolbar) objects[0xe], (ImageView) objects[0x4], (TextView) objects[0x13], (AboutItemBinding) objects[0xa], (ImageView) objects[0x2]);
        // Set to all bits here, but replaced with 0x100 by the invalidateAll call at the end of
        // the constructor.
        dirtyFlags = -1L;
        // Registering each included row as a contained binding ties it into this binding's rebind
        // cycle instead of leaving it standalone.
        setContainedBinding(this.acknowledgements);
        setContainedBinding(this.contactSupport);
        setContainedBinding(this.contactFaq);
        // Clears the tag mapBindings used to locate this view, so no binding tag stays on it after
        // setup.
        facebookButton.setTag(null);
        coordinatorLayout = (CoordinatorLayout) objects[0x0];
        coordinatorLayout.setTag(null);
        containerLayout = (LinearLayout) objects[0x3];
        containerLayout.setTag(null);
        setContainedBinding(this.speedMaps);
        setContainedBinding(this.stores);
        setContainedBinding(this.termsOfUse);
        syvitroButton.setTag(null);
        setContainedBinding(this.windApps);
        youtubeButton.setTag(null);
        // Stores this binding on the root view so the root can later be resolved back to this
        // binding.
        setRootTag(root);
        // Marks a full rebind here and on every child, so the first executeBindings applies the
        // titles, the icon and the current listener.
        invalidateAll();
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            // Bit 0x80 on its own makes executeBindings reapply only the listeners and skip the
            // titles.
            dirtyFlags |= 0x80L;
        }
        // 23 is the same id setVariable accepts for this listener, so observers of that property
        // hear of the change.
        notifyPropertyChanged(23);
        // Schedules executeBindings instead of running it now, so several setter calls in a row
        // end in one pass.
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a setter running during this pass ORs its bit
        // into a fresh value and is handled next pass instead of being erased.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once so every view in this pass gets the same listener even if the field changes
        // meanwhile.
        final View.OnClickListener clickListener = this.clickListener;
        // 0x180 covers a listener change (0x80) and a full rebind (0x100); for example dirty 0x100
        // gives 0x100 & 0x180 = 0x100, so listeners are set, while 0x1 alone gives 0 and skips
        // them.
        if ((dirtyFlags & 0x180L) != 0) {
            acknowledgements.setOnClick(clickListener);
            contactSupport.setOnClick(clickListener);
            contactFaq.setOnClick(clickListener);
            facebookButton.setOnClickListener(clickListener);
            speedMaps.setOnClick(clickListener);
            stores.setOnClick(clickListener);
            termsOfUse.setOnClick(clickListener);
            syvitroButton.setOnClickListener(clickListener);
            windApps.setOnClick(clickListener);
            youtubeButton.setOnClickListener(clickListener);
        }
        // Titles and the stores icon come only from resources, so they are applied just on a full
        // rebind from invalidateAll.
        if ((dirtyFlags & 0x100L) != 0) {
            acknowledgements.setTitle(getRoot().getResources().getString(R.string.acknowledgements));
            contactSupport.setTitle(getRoot().getResources().getString(R.string.contact_support));
            contactFaq.setTitle(getRoot().getResources().getString(R.string.contact_faq));
            speedMaps.setTitle(getRoot().getResources().getString(R.string.speed_maps));
            // AppCompatResources loads the drawable through AppCompat, so vector drawables also
            // resolve on older platform versions.
            stores.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.btn_store));
            stores.setTitle(getRoot().getResources().getString(R.string.stores_title));
            termsOfUse.setTitle(getRoot().getResources().getString(R.string.terms_of_use));
            windApps.setTitle(getRoot().getResources().getString(R.string.wind_apps));
        }
        // Runs each child after the values above were pushed into it, so the rows show new titles
        // and listeners within this same pass.
        ViewDataBinding.executeBindingsOn(contactSupport);
        ViewDataBinding.executeBindingsOn(contactFaq);
        ViewDataBinding.executeBindingsOn(stores);
        ViewDataBinding.executeBindingsOn(termsOfUse);
        ViewDataBinding.executeBindingsOn(speedMaps);
        ViewDataBinding.executeBindingsOn(windApps);
        ViewDataBinding.executeBindingsOn(acknowledgements);
    }

    @Override
    public boolean hasPendingBindings() {
        // Own bits are read under the same lock the setters use; any nonzero value means work is
        // queued.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A row can hold pending work of its own, for example after one of its setters was called
        // directly, so each child is asked in turn.
        if (contactSupport.hasPendingBindings()) {
            return true;
        }
        if (contactFaq.hasPendingBindings()) {
            return true;
        }
        if (stores.hasPendingBindings()) {
            return true;
        }
        if (termsOfUse.hasPendingBindings()) {
            return true;
        }
        if (speedMaps.hasPendingBindings()) {
            return true;
        }
        if (windApps.hasPendingBindings()) {
            return true;
        }
        if (acknowledgements.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, not OR, because 0x100 already triggers both blocks in
            // executeBindings.
            dirtyFlags = 0x100L;
        }
        // Each child marks its own full rebind, so its executeBindings reapplies everything too.
        contactSupport.invalidateAll();
        contactFaq.invalidateAll();
        stores.invalidateAll();
        termsOfUse.invalidateAll();
        speedMaps.invalidateAll();
        windApps.invalidateAll();
        acknowledgements.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean variableSet = true;
        // Only fieldId 0 of local fields 0 to 6 counts: it sets bit 1 << localFieldId and returns
        // true, so local 3 with fieldId 0 sets 0x8. Any other fieldId, or a local id outside 0 to
        // 6, returns false and marks nothing.
        switch (localFieldId) {
            case 0 : {
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x1;
                    }
                }
                else {
                    variableSet = false;
                }
                return variableSet;
            }
            case 1 : {
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x2;
                    }
                }
                else {
                    variableSet = false;
                }
                return variableSet;
            }
            case 2 : {
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x4;
                    }
                }
                else {
                    variableSet = false;
                }
                return variableSet;
            }
            case 3 : {
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x8;
                    }
                }
                else {
                    variableSet = false;
                }
                return variableSet;
            }
            case 4 : {
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x10;
                    }
                }
                else {
                    variableSet = false;
                }
                return variableSet;
            }
            case 5 : {
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x20;
                    }
                }
                else {
                    variableSet = false;
                }
                return variableSet;
            }
            case 6 : {
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x40;
                    }
                }
                else {
                    variableSet = false;
                }
                return variableSet;
            }
            default :
                return false;
        }
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Forwarded to every child so the rows use the same lifecycle owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        contactSupport.setLifecycleOwner(lifecycleOwner);
        contactFaq.setLifecycleOwner(lifecycleOwner);
        stores.setLifecycleOwner(lifecycleOwner);
        termsOfUse.setLifecycleOwner(lifecycleOwner);
        speedMaps.setLifecycleOwner(lifecycleOwner);
        windApps.setLifecycleOwner(lifecycleOwner);
        acknowledgements.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 23 is known here; it routes to setClickListener, and any other id returns false
        // without changing anything.
        if (23 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
