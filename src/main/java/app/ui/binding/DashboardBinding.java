package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import carbon.widget.RecyclerView;
import carbon.widget.RelativeLayout;

import gr.selmetix.mobilebroadband.view.refresh.PowerRefreshLayout;

/**
 * Base for the dashboard screen binding. Every view field is final and assigned once in the
 * constructor. clickListener, position and count change only through the abstract setters, which
 * mark them dirty.
 */
public abstract class DashboardBinding extends ViewDataBinding {

	/**
	 * NONE is always 0 and is not read in this class.
	 */
	public static final int NONE;

	static {
		NONE = 0;
	}

	@NonNull
	public final FinitePagerBinding accountPicker;

	@NonNull
	public final RecyclerView list;

	@NonNull
	public final ImageView shareButton;

	@NonNull
	public final ImageView backButton;

	@NonNull
	public final PowerRefreshLayout refreshLayout;

	@NonNull
	public final CoordinatorLayout coordinator;

	@NonNull
	public final ImageView infoButton;

	@NonNull
	public final AppCompatImageView profileImage;

	@NonNull
	public final RelativeLayout headerLayout;

	@NonNull
	public final TextView titleView;

	public View.OnClickListener clickListener;

	/**
	 * In the implementation a value above zero shows a view: position controls infoButton and
	 * count controls titleView. Zero or a negative value hides that view.
	 */
	public int position;

	public int count;

	public DashboardBinding(Object bindingComponent, View root, int localFieldCount, FinitePagerBinding accountPickerParam, RecyclerView listParam, ImageView shareButtonParam, ImageView backButtonParam, PowerRefreshLayout refreshLayoutParam, CoordinatorLayout coordinatorParam, ImageView infoButtonParam, AppCompatImageView profileImageParam, RelativeLayout headerLayoutParam, TextView titleViewParam) {

		super(bindingComponent, root, localFieldCount);

		this.accountPicker = accountPickerParam;
		this.list = listParam;
		this.shareButton = shareButtonParam;
		this.backButton = backButtonParam;
		this.refreshLayout = refreshLayoutParam;
		this.coordinator = coordinatorParam;
		this.infoButton = infoButtonParam;
		this.profileImage = profileImageParam;
		this.headerLayout = headerLayoutParam;
		this.titleView = titleViewParam;
	}

	public abstract void setClickListener(@Nullable android.view.View.OnClickListener clickListener);
	public abstract void setPosition(int position);
	public abstract void setCount(int count);

	public static DashboardBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
		return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.f_dashboard, parent, attachToParent, null);
	}
}
