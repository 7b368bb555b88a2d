/*
 * Maps the root, the toolbar include and the WebView, and forwards title to the included toolbar
 * binding. setTitle stores the value, sets bit 0x1, notifies property 36 and requests a rebind.
 * The pass then copies the title into the toolbar binding and runs that binding at once.
 * Invalidation and the lifecycle owner are passed down to the toolbar include, and
 * hasPendingBindings also reports its pending work.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import gr.selmetix.mobilebroadband.R;

/**
 * Binds f_webview. title goes to the toolbar.
 * Dirty bits: 0x1 title, full rebind 0x2.
 */
public class WebViewBindingImpl extends WebViewBinding {

    public static final IncludedLayouts sIncludes;

    static {
        sIncludes = new IncludedLayouts(3);
        // The root, slot 0, includes l_toolbar in slot 1. The WebView in slot 2 is found by its
        // binding tag, so no id table is passed.
        sIncludes.setIncludes(0, new String[]{"l_toolbar"}, new int[]{1},
                new int[]{R.layout.l_toolbar});
    }

    @NonNull
    public final RelativeLayout container;

    public long mDirtyFlags = -1L;

    public WebViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, null));
    }

    private WebViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1, the toolbar, is passed before slot 2, the WebView, matching the base
        // constructor's order.
        super(bindingComponent, root, 1
                , (ToolbarBinding) bindings[1]
                , (WebView) bindings[2]);
        this.container = (RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.webView.setTag(null);
        setContainedBinding(this.toolbarBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized (this) {
            // OR keeps a pending full rebind, so after construction the flags can be 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // A full rebind of this layout also refreshes the toolbar's own views.
        toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the toolbar counts, even when this binding's flags are clear.
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (36 == variableId) {
            setTitle((String) variable);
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
        toolbarBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Mask 0x3 covers a title change and a full rebind, so the first pass hands the toolbar
        // the title even while it is still null.
        if ((dirtyFlags & 0x3L) != 0) {
            toolbarBinding.setTitle(title);
        }
        // Runs the toolbar's pending bindings now, so the title set just above reaches its view in
        // this same pass.
        executeBindingsOn(toolbarBinding);
    }
}
