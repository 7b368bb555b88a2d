// Stand-in for the androidx data-binding runtime (not served): the base of every binding class.
// It finds a layout's views by their binding tags, ids and includes (mapBindings), and runs a
// binding's executeBindings once after its variables change (requestRebind), on the main thread,
// when the root is attached and the lifecycle owner, if any, is started.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import gr.selmetix.mobilebroadband.R;

public abstract class ViewDataBinding extends BaseObservable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View root;
    private ViewDataBinding containingBinding;
    private LifecycleOwner lifecycleOwner;
    private boolean pendingRebind;
    private boolean executing;

    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                pendingRebind = false;
            }
            if (!root.isAttachedToWindow()) {
                root.removeOnAttachStateChangeListener(attachListener);
                root.addOnAttachStateChangeListener(attachListener);
                return;
            }
            executePendingBindings();
        }
    };

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
            rebindRunnable.run();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    private final LifecycleEventObserver startObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            executePendingBindings();
        }
    };

    /**
     * The library keeps bindingComponent and allocates one field listener per localFieldCount to
     * watch observable fields. This stub ignores both arguments and stores only the root.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /**
     * The library registers a start listener that holds the binding weakly, and warns when the
     * owner is a Fragment. This stub observes the owner directly through startObserver.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycleOwner == owner) {
            return;
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(startObserver);
        }
        lifecycleOwner = owner;
        if (owner != null) {
            owner.getLifecycle().addObserver(startObserver);
        }
    }

    /**
     * The library keys this tag by its own R.id.dataBinding, but this stub uses the app's R, so
     * the id comes from the app's resources.
     */
    protected void setRootTag(View view) {
        view.setTag(R.id.dataBinding, this);
    }

    protected void setRootTag(View[] views) {
        for (View view : views) {
            view.setTag(R.id.dataBinding, this);
        }
    }

    static ViewDataBinding getBinding(View view) {
        Object binding = view == null ? null : view.getTag(R.id.dataBinding);
        return binding instanceof ViewDataBinding ? (ViewDataBinding) binding : null;
    }

    /** An included binding: its rebinds run through this one. */
    protected void setContainedBinding(ViewDataBinding child) {
        if (child != null) {
            child.containingBinding = this;
        }
    }

    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        if (lifecycleOwner != null && !lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return; // the ON_START observer binds
        }
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        // The library waits for the next Choreographer frame on API 16 and above. This stub always
        // posts to a main-thread Handler, so idling the main looper runs the rebind.
        MAIN.post(rebindRunnable);
    }

    /** Runs the pending bindings now; an included binding runs those of the layout holding it. */
    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
        } else {
            executeBindingsInternal();
        }
    }

    /**
     * Unlike the library, no OnRebindCallback is told before or after, so none can halt a rebind.
     * executeBindings runs whenever bindings are pending.
     */
    private void executeBindingsInternal() {
        if (executing) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    public static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                                boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, (DataBindingComponent) bindingComponent);
    }

    /**
     * Fills one slot per bound view of a layout: the root (tag "layout/name_N" gives slot N), the
     * views tagged "binding_N", the views whose ids are in viewsWithIds, and the bindings of the
     * layouts included directly under a slotted view (their root tag names the included layout).
     */
    protected static Object[] mapBindings(DataBindingComponent component, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(component, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    /** The same for a layout with a merge root: each root view's tag gives its slot. */
    protected static Object[] mapBindings(DataBindingComponent component, View[] roots, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        for (View root : roots) {
            mapBindings(component, root, bindings, includes, viewsWithIds, true);
        }
        return bindings;
    }

    private static void mapBindings(DataBindingComponent component, View view, Object[] bindings,
                                    IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object tag = view.getTag();
        String tagText = tag instanceof String ? (String) tag : null;
        int slot = -1;
        if (isRoot && tagText != null && tagText.startsWith("layout")) {
            slot = parseSlot(tagText, tagText.lastIndexOf('_') + 1);
        } else if (tagText != null && tagText.startsWith("binding_")) {
            slot = parseSlot(tagText, "binding_".length());
        }
        if (slot >= 0) {
            if (bindings[slot] == null) {
                bindings[slot] = view;
            }
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int byId = viewsWithIds.get(view.getId(), -1);
            if (byId >= 0 && bindings[byId] == null) {
                bindings[byId] = view;
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        int count = group.getChildCount();
        int includeSlot = slot >= 0 && includes != null ? slot : -1;
        int nextInclude = 0; // the same layout may be included several times, in layout order
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            if (includeSlot >= 0 && includes.layouts[includeSlot] != null && child.getTag() instanceof String) {
                String childTag = (String) child.getTag();
                int k = includes.indexOf(includeSlot, childTag, nextInclude);
                if (k >= 0) {
                    nextInclude = k + 1;
                    String prefix = childTag.substring(0, childTag.length() - 1);
                    int end = i + 1;
                    while (end < count && (prefix + (end - i)).equals(group.getChildAt(end).getTag())) {
                        end++;
                    }
                    int target = includes.indexes[includeSlot][k];
                    int layoutId = includes.layoutIds[includeSlot][k];
                    if (end - i == 1) {
                        bindings[target] = DataBindingUtil.bind(component, child, layoutId);
                    } else {
                        View[] merged = new View[end - i];
                        for (int m = 0; m < merged.length; m++) {
                            merged[m] = group.getChildAt(i + m);
                        }
                        bindings[target] = DataBindingUtil.bind(component, merged, layoutId);
                    }
                    i = end - 1;
                    continue;
                }
            }
            mapBindings(component, child, bindings, includes, viewsWithIds, false);
        }
    }

    private static int parseSlot(String tag, int start) {
        try {
            return Integer.parseInt(tag.substring(start));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The layouts included under each slotted view: their names, target slots and layout ids. */
    protected static class IncludedLayouts {
        final String[][] layouts;
        final int[][] indexes;
        final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }

        /** Which include under slot, from index from on, sits at a child whose root tag is "layout/name_0". */
        int indexOf(int slot, String childTag, int from) {
            if (!childTag.startsWith("layout/") || !childTag.endsWith("_0")) {
                return -1;
            }
            String name = childTag.substring("layout/".length(), childTag.length() - 2);
            for (int k = from; k < layouts[slot].length; k++) {
                if (layouts[slot][k].equals(name)) {
                    return k;
                }
            }
            return -1;
        }
    }
}
