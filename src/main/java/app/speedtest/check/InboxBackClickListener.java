/*
 * Handles the inbox toolbar's navigation click by popping the hosting activity's support fragment
 * back stack, returning to the previous screen.
 */
package app.speedtest.check;

import android.view.View;

public final class InboxBackClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        fragment.getActivity().getSupportFragmentManager().popBackStack();
    }

    public final InboxFragment fragment;

    public InboxBackClickListener(InboxFragment fragment)
    {
        this.fragment = fragment;
    }
}
