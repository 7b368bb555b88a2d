package app.speedtest.check;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.binding.HomeBinding;
import f.n.b.a_2;
import f.n.b.n_2;
import gr.selmetix.common.WApplication;
import gr.selmetix.common.model.User;
import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.event.DashboardScrollEvent;
import gr.selmetix.mobilebroadband.event.HomeEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class HomeFragment extends BaseFragment
       implements BottomNavigationView.OnNavigationItemSelectedListener
{

    public HomeBinding homeBinding;
    public int iconSize = 24;



    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Reselecting the current tab does nothing, and returning true still marks the item
        // selected.
        if (item.getItemId() != homeBinding.bottomNavigation.getSelectedItemId())
        {
            showTab(item.getItemId());
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Typeface font = i.a.b.a.a.b.a(getActivity(), "fonts/averta_semibold.otf");

        homeBinding.bottomNavigation.setTypeface(font);

        // The initial tab is shown on every activity creation. showTab reuses an existing
        // dashboard fragment found by tag.
        showTab(R.id.action_dashboard);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Subscribe to home events
        s.b.a.c_2.b().j(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        homeBinding = (HomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.f_home, container, false, null);

        homeBinding.bottomNavigation.setTextVisibility(true);

        homeBinding.bottomNavigation.enableItemShiftingMode(false);
        homeBinding.bottomNavigation.enableShiftingMode(false);
        homeBinding.bottomNavigation.enableAnimation(false);
        homeBinding.bottomNavigation.setOnNavigationItemSelectedListener(this);
        homeBinding.bottomNavigation.setTextSize(10.0F);
        homeBinding.bottomNavigation.setIconSize(this.iconSize, this.iconSize);
        // item height: icon plus text space, converted from dp to px
        Context context = homeBinding.getRoot().getContext();
        // Example: (24 + 16 + 10) dp is 50 dp, and at density 2.0 that is 100.5, cast to 100 px.
        // Adding 0.5 makes the cast round to the nearest pixel.
        homeBinding.bottomNavigation.setItemHeight((int) ((float)(this.iconSize + 16 + 10) * context.getResources().getDisplayMetrics().density + 0.5F));
        homeBinding.bottomNavigation.setSelectedItemId(R.id.action_dashboard);
        homeBinding.bottomNavigation.setItemIconTintList(getResources().getColorStateList(R.color.navbar_icon_selector));
        return homeBinding.getRoot();
    }

    @s.b.a.l_2
    public void onDashboardEvent(HomeEvent event) {
        // Null events and non-positive tab ids are ignored. For the dashboard tab a
        // DashboardScrollEvent is also handed to the same bus object.
        if (event != null && event.getTabId() > 0) {
            homeBinding.bottomNavigation.setSelectedItemId(event.getTabId());
            if (event.getTabId() == R.id.action_dashboard) {
                s.b.a.c_2.b().f(new DashboardScrollEvent());
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Called on the same bus instance as in onCreate, matching that call with this fragment.
        s.b.a.c_2.b().l(this);
    }

    /**
     * Only the dashboard id yields a fragment. Any other id leaves fragment null and the method
     * does nothing.
     */
    public final void showTab(int resId)
    {
        n_2 fm = getChildFragmentManager();
        // The tag is the class simple name. This lookup, the check below and the add call must use
        // the same tag, or a second dashboard gets added.
        DashboardFragment dashboardFragmentFetch = (DashboardFragment) fm.J(DashboardFragment.class.getSimpleName());

        DashboardFragment fragment;
        ArrayList<Fragment> toHide = new ArrayList<>();
        if (resId != R.id.action_dashboard) {
            fragment = null;
        } else{
            Bundle dashboardArgs = new Bundle();
            if (WApplication.currentUser != null) {
                dashboardArgs.putSerializable(User.class.getCanonicalName(), WApplication.currentUser);
            }
            if (dashboardFragmentFetch == null) {
                dashboardFragmentFetch = new DashboardFragment();
                dashboardFragmentFetch.setArguments(null);
            }
            fragment = dashboardFragmentFetch;
        }


        if (fragment != null && !fm.w) {
            a_2 fragmentTransaction = new a_2(fm);
            fragmentTransaction.h(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            if (fm.J(DashboardFragment.class.getSimpleName()) != null) {
                Iterator it = toHide.iterator();
                while (it.hasNext()) {
                    Fragment item = (Fragment) it.next();
                    // A fragment owned by another manager is rejected with IllegalStateException
                    // before it is queued.
                    if (!(item.mFragmentManager == null || item.mFragmentManager == fragmentTransaction.q)) {
                        throw new IllegalStateException(new StringBuilder("Cannot hide Fragment attached to a different FragmentManager. Fragment ").append(item.toString()).append(" is already attached to a FragmentManager.").toString());
                    }
                    fragmentTransaction.b(new f.n.b.u_2.a_2(4, item));
                }
                if (!(fragment.mFragmentManager == null || fragment.mFragmentManager == fragmentTransaction.q)) {
                    throw new IllegalStateException(new StringBuilder("Cannot show Fragment attached to a different FragmentManager. Fragment ").append(fragment.toString()).append(" is already attached to a FragmentManager.").toString());
                }
                fragmentTransaction.b(new f.n.b.u_2.a_2(5, fragment));
            } else {
                // Reached only when no fragment has the tag yet. The fragment is added into
                // homeContentL under the tag, so later calls take the branch above.
                fragmentTransaction.f(gr.selmetix.mobilebroadband.R.id.homeContentL, fragment, DashboardFragment.class.getSimpleName(), 1);
                fragmentTransaction.e();
            }
            fragmentTransaction.c();
            fm.F();
            toHide.clear();
        }
    }


}
