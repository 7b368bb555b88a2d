/*
 * Serves as the back control of the licenses screen. Each click pops the top entry of the
 * activity's support fragment back stack, and that pop runs asynchronously, after the click
 * returns.
 */
package app.speedtest.check;

import android.view.View;

public final class LicensesBackClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        // getActivity() is null once the fragment is detached, so a click at that point throws
        // NullPointerException.
        fragment.getActivity().getSupportFragmentManager().popBackStack();
    }

    public final LicensesFragment fragment;

    public LicensesBackClickListener(LicensesFragment fragment)
    {
        this.fragment = fragment;
    }
}
