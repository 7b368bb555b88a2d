/*
 * Hosts the home screen: a bottom navigation bar over a content area that holds DashboardFragment
 * as a child fragment. onCreate registers with the default EventBus and onDestroy unregisters; in
 * between, a HomeEvent selects its tab and, for the dashboard tab, posts a DashboardScrollEvent.
 * onCreateView configures the bar, and onActivityCreated sets its font and shows the dashboard.
 * Tab choices go through showTab, which only acts for the dashboard id, finding or creating the
 * dashboard fragment by its class-name tag and adding or showing it in one committed transaction.
 */
package app.speedtest.check;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.binding.HomeBinding;
import gr.selmetix.common.WApplication;
import gr.selmetix.common.model.User;
import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.event.DashboardScrollEvent;
import gr.selmetix.mobilebroadband.event.HomeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.github.inflationx.calligraphy3.TypefaceUtils;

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
        // Re-selecting the tab that is already selected does not call showTab again.
        if (item.getItemId() != homeBinding.bottomNavigation.getSelectedItemId())
        {
            showTab(item.getItemId());
        }

        // Returning true lets the bar display the tapped item as selected, even when showTab did
        // nothing for it.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Typeface font = TypefaceUtils.load(getActivity().getAssets(), "fonts/averta_semibold.otf");

        homeBinding.bottomNavigation.setTypeface(font);

        // The dashboard is shown here rather than in onCreateView, after the view and bar have
        // been set up.
        showTab(R.id.action_dashboard);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Subscribe to home events
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        homeBinding = DataBindingUtil.inflate(inflater, R.layout.f_home, container, false);

        homeBinding.bottomNavigation.setTextVisibility(true);

        homeBinding.bottomNavigation.enableItemShiftingMode(false);
        homeBinding.bottomNavigation.enableShiftingMode(false);
        homeBinding.bottomNavigation.enableAnimation(false);
        homeBinding.bottomNavigation.setOnNavigationItemSelectedListener(this);
        homeBinding.bottomNavigation.setTextSize(10.0F);
        homeBinding.bottomNavigation.setIconSize(this.iconSize, this.iconSize);
        // item height: icon plus text space, converted from dp to px
        Context context = homeBinding.getRoot().getContext();
        // With iconSize 24 this is 50 dp; at density 2.0 that is 100.5, truncated to 100 px, so
        // the added 0.5 rounds to the nearest pixel.
        homeBinding.bottomNavigation.setItemHeight((int) ((this.iconSize + 16 + 10) * context.getResources().getDisplayMetrics().density + 0.5F));
        homeBinding.bottomNavigation.setSelectedItemId(R.id.action_dashboard);
        homeBinding.bottomNavigation.setItemIconTintList(getResources().getColorStateList(R.color.navbar_icon_selector));
        return homeBinding.getRoot();
    }

    @Subscribe
    public void onDashboardEvent(HomeEvent event) {
        // Null events and tab ids of zero or below are ignored; for example, an event with tab id
        // 0 changes nothing.
        if (event != null && event.getTabId() > 0) {
            homeBinding.bottomNavigation.setSelectedItemId(event.getTabId());
            if (event.getTabId() == R.id.action_dashboard) {
                EventBus.getDefault().post(new DashboardScrollEvent());
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the fragment receives events for its whole
        // lifetime, not just while its view exists.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the dashboard id yields a fragment; any other id leaves fragment null and the method
     * returns without a transaction. Looking the dashboard up by its simple-class-name tag reuses
     * an instance that the child manager already holds rather than adding a second one.
     */
    public final void showTab(int resId)
    {
        FragmentManager fm = getChildFragmentManager();
        DashboardFragment dashboardFragment = (DashboardFragment) fm.findFragmentByTag(DashboardFragment.class.getSimpleName());

        DashboardFragment fragment;
        ArrayList<Fragment> toHide = new ArrayList<>();
        if (resId != R.id.action_dashboard) {
            fragment = null;
        } else{
            // The arguments are built on every dashboard call but only attached to a newly created
            // fragment; an existing instance keeps the user it was given.
            Bundle dashboardArgs = new Bundle();
            if (WApplication.currentUser != null) {
                dashboardArgs.putSerializable(User.class.getCanonicalName(), WApplication.currentUser);
            }
            if (dashboardFragment == null) {
                dashboardFragment = new DashboardFragment();
                dashboardFragment.setArguments(dashboardArgs);
            }
            fragment = dashboardFragment;
        }


        // Skipped once the child manager's state is saved, because committing after that point
        // throws IllegalStateException.
        if (fragment != null && !fm.isStateSaved()) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // Fades are used for enter and exit and for the matching pop animations.
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            // An already added dashboard is just shown; the first time, it is added under its tag
            // so that later lookups find it.
            if (fm.findFragmentByTag(DashboardFragment.class.getSimpleName()) != null) {
                Iterator<Fragment> it = toHide.iterator();
                while (it.hasNext()) {
                    Fragment item = it.next();
                    fragmentTransaction.hide(item);
                }
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.add(gr.selmetix.mobilebroadband.R.id.homeContentL, fragment, DashboardFragment.class.getSimpleName());
                // The add is kept off the back stack, so Back does not remove the dashboard from
                // the content area.
                fragmentTransaction.disallowAddToBackStack();
            }
            fragmentTransaction.commit();
            // Running the transaction now makes the tagged fragment visible to findFragmentByTag
            // on the next showTab call instead of after a later frame.
            fm.executePendingTransactions();
            toHide.clear();
        }
    }


}
