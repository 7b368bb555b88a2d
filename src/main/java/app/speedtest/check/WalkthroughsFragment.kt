/*
 * Inflates the walkthrough layout, fills its pager from a TabPagerAdapter, and sets the action
 * button to call openLogin(false) on the navigation manager.
 */
package app.speedtest.check

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.adapter.TabPagerAdapter
import androidx.databinding.DataBindingUtil
import app.ui.binding.WalkthroughsBinding
import gr.selmetix.mobilebroadband.R

/**
 * The walkthrough (f_walkthroughs): the intro pages in a pager, and the button that goes on to
 * login.
 */
class WalkthroughsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: WalkthroughsBinding = DataBindingUtil.inflate(inflater, R.layout.f_walkthroughs, container, false)
        // The child fragment manager is used because the pages live inside this fragment and are
        // kept and restored with it.
        binding.pager.adapter = TabPagerAdapter(childFragmentManager)
        binding.root.findViewById<View>(R.id.actionB).setOnClickListener { navigationManager.openLogin(false) }
        return binding.root
    }
}
