package app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.speedtest.check.WalkthroughPageFragment;

/**
 * The walkthrough's pages: a WalkthroughPageFragment for each position, told its "page".
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("page", position);
        Fragment page = new WalkthroughPageFragment();
        page.setArguments(args);
        return page;
    }

    /**
     * Always returns 2, and getPageTitle returns an empty string for every position.
     */
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

}
