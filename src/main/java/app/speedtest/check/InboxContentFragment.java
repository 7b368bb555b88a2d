/*
 * Inflates the inbox layout into a data binding and returns its root as the fragment's view;
 * unlike InboxFragment, it sets up no list, toolbar or inbox subscription.
 */
package app.speedtest.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.ui.binding.InboxBinding;
import gr.selmetix.mobilebroadband.R;

public class InboxContentFragment extends BaseFragment
{


    public InboxBinding inboxBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        inboxBinding = DataBindingUtil.inflate(inflater, R.layout.f_inbox, container, false);

        return inboxBinding.getRoot();
    }

}
