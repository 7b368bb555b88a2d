/*
 * Inflates one walkthrough page and fills its text from the page number in the arguments: page 0
 * gets the first walkthrough string and page 1 the second, while other pages keep no text.
 */
package app.speedtest.check

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import app.ui.binding.TitleBinding

import gr.selmetix.mobilebroadband.R

class WalkthroughPageFragment : BaseFragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Get the page this fragment represents to display the right text
        val args = arguments
        // getInt returns 0 for a missing key, so arguments without page still show the first
        // walkthrough text; only null arguments leave the text unset.
        val page: Int? = if (args != null) args.getInt("page") else null
        val binding: TitleBinding =
            DataBindingUtil.inflate(inflater, R.layout.f_walkthrough, container, false)

        // Display the right text for the page this fragment represents.
        when (page) {
            PAGE_DEFAULT -> binding.setText(getString(R.string.walkthrough_page_1))
            1 -> binding.setText(getString(R.string.walkthrough_page_2))
            else -> {}
        }
        return binding.getRoot()
    }

    override fun onCleanup() {}
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val PAGE_DEFAULT = 0
    }
}
