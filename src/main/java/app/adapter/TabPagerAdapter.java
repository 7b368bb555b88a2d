package app.adapter;

import f.n.b.n_2;
import f.n.b.s_2;

public class TabPagerAdapter extends s_2 {

    public TabPagerAdapter(n_2 fm) {
        super(fm);
    }

    /**
     * Always returns 2, and d returns an empty string for every position.
     */
    @Override
    public int c() {
        return 2;
    }

    @Override
    public CharSequence d(int position) {
        return "";
    }

}
