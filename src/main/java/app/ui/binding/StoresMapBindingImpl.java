/*
 * Binds the stores map screen: a root container, a title, a map view and two included layouts, a
 * toolbar and a stores panel. loggedIn and the click listener are stored with a dirty bit and a
 * rebind request. executeBindings forwards them to the included bindings and the title, sets the
 * toolbar title from a string resource, and then runs both included bindings. Invalidation,
 * pending checks and the lifecycle owner reach both included bindings too.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.huawei.hms.maps.MapView;

import gr.selmetix.mobilebroadband.R;

public class StoresMapBindingImpl extends StoresMapBinding {

	@Nullable
	public static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	public static final SparseIntArray sViewsWithIds;
	static {
		sIncludes = new ViewDataBinding.IncludedLayouts(5);
		// Root slot 0 includes l_toolbar in slot 2 and l_stores in slot 3. mapV, an id-only view,
		// takes slot 4.
		sIncludes.setIncludes(0, new String[]{"l_toolbar", "l_stores"}, new int[]{2, 3}, new int[]{R.layout.l_toolbar, R.layout.l_stores});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.mapV, 4);
	}

	/**
	 * Bits: 0x1 toolbar changed, 0x2 lStores changed, 0x4 loggedIn, 0x8 clickListener, 0x10 full
	 * invalidation.
	 */
	public long dirtyFlags = -1L;

	// views
	@NonNull
	public final RelativeLayout container;

	public StoresMapBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}
	private StoresMapBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Local field count 2 matches the two cases in onFieldChange: 0 is the toolbar and 1 is
		// lStores.
		super(bindingComponent, root, 2
			, (LStoresBinding) bindings[3]
			, (TextView) bindings[1]
			, (MapView) bindings[4]
			, (ToolbarBinding) bindings[2]
			);
		this.container = (RelativeLayout) bindings[0];
		this.container.setTag(null);
		this.title.setTag(null);
		setContainedBinding(this.lStores);
		setContainedBinding(this.toolbar);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
				dirtyFlags = 0x10L;
		}
		toolbar.invalidateAll();
		lStores.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		if (toolbar.hasPendingBindings()) {
			return true;
		}
		if (lStores.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		boolean variableSet = true;
		// variable ids: 15 is loggedIn, 23 is clickListener
		if (15 == variableId) {
			// loggedIn has no setter here, so this branch repeats the setter steps inline with bit
			// 0x4 and property id 15.
			this.loggedIn = (Boolean) variable;
			synchronized(this) {
				dirtyFlags |= 0x4L;
			}
			notifyPropertyChanged(15);
			super.requestRebind();
		}
		else if (23 == variableId) {
			setClickListener((android.view.View.OnClickListener) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		synchronized(this) {
			dirtyFlags |= 0x8L;
		}
		notifyPropertyChanged(23);
		super.requestRebind();
	}

	@Override
	public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		this.toolbar.setLifecycleOwner(lifecycleOwner);
		this.lStores.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				return onChangeToolbar((ToolbarBinding) object, fieldId);
			case 1 :
				return onChangeLStores((LStoresBinding) object, fieldId);
		}
		return false;
	}
	private boolean onChangeToolbar(ToolbarBinding Toolbar, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
					dirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}
	private boolean onChangeLStores(LStoresBinding LStores, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
					dirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		boolean loggedIn = this.loggedIn;
		android.view.View.OnClickListener clickListener = this.clickListener;
		// 0x14 is the loggedIn bit or full invalidation.
		if ((dirtyFlags & 0x14L) != 0) {

			this.lStores.setLoggedIn(loggedIn);
		}
		// 0x18 is the clickListener bit or full invalidation. The same listener reaches the stores
		// panel and the title.
		if ((dirtyFlags & 0x18L) != 0) {

			this.lStores.setClickListener(clickListener);
			this.title.setOnClickListener(clickListener);
		}
		// The toolbar title depends on no variable, so it is set only on full invalidation. The
		// string is read through the root's resources.
		if ((dirtyFlags & 0x10L) != 0) {

			this.toolbar.setTitle(getRoot().getResources().getString(R.string.stores_title));
		}
		// The included bindings run after receiving loggedIn, the listener and the title, so their
		// pass uses the new values.
		executeBindingsOn(toolbar);
		executeBindingsOn(lStores);
	}
}
