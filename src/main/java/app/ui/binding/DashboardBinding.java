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
 * constructor. clickListener, speedTestCount and unreadCount change only through the abstract setters, which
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
	public final ImageView logoImage;

	@NonNull
	public final ImageView inboxButton;

	@NonNull
	public final PowerRefreshLayout refreshLayout;

	@NonNull
	public final CoordinatorLayout coordinator;

	@NonNull
	public final ImageView speedTestsButton;

	@NonNull
	public final AppCompatImageView profileImage;

	@NonNull
	public final RelativeLayout headerLayout;

	@NonNull
	public final TextView unreadText;

	public View.OnClickListener clickListener;

	/**
	 * In the implementation a value above zero shows a view: speedTestCount controls speedTestsButton and
	 * unreadCount controls unreadText. Zero or a negative value hides that view.
	 */
	public int speedTestCount;

	public int unreadCount;

	public DashboardBinding(Object bindingComponent, View root, int localFieldCount, FinitePagerBinding accountPickerParam, RecyclerView listParam, ImageView logoImageParam, ImageView inboxButtonParam, PowerRefreshLayout refreshLayoutParam, CoordinatorLayout coordinatorParam, ImageView speedTestsButtonParam, AppCompatImageView profileImageParam, RelativeLayout headerLayoutParam, TextView unreadTextParam) {

		super(bindingComponent, root, localFieldCount);

		this.accountPicker = accountPickerParam;
		this.list = listParam;
		this.logoImage = logoImageParam;
		this.inboxButton = inboxButtonParam;
		this.refreshLayout = refreshLayoutParam;
		this.coordinator = coordinatorParam;
		this.speedTestsButton = speedTestsButtonParam;
		this.profileImage = profileImageParam;
		this.headerLayout = headerLayoutParam;
		this.unreadText = unreadTextParam;
	}

	public abstract void setClickListener(@Nullable android.view.View.OnClickListener clickListener);
	public abstract void setSpeedTestCount(int speedTestCount);
	public abstract void setUnreadCount(int unreadCount);

	public static DashboardBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
		return ViewDataBinding.inflateInternal(inflater, gr.selmetix.mobilebroadband.R.layout.f_dashboard, parent, attachToParent, null);
	}
}
