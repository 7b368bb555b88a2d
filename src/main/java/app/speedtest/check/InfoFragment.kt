/*
 * Shows a generic info screen built from fragment arguments: an optional header image, a toolbar
 * title, body text and an action button. onCreateView inflates the binding and hides the button.
 * onActivityCreated then reads the arguments, fills the fields and calls updateViews, which shows
 * the button only when an action URL exists. A tap on the button hands that URL to
 * navigationManager.handleLink. If there are no arguments, or reading them throws, the screen
 * falls back to the intro image and a no-data error.
 */
package app.speedtest.check

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil

import app.elevation.click.ProfileImageLoader
import app.ui.binding.FGenericInfoBinding

import android.text.TextUtils
import io.github.inflationx.calligraphy3.TypefaceUtils

import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.util.NoDataException

/**
 * Generic info fragment.
 */
class InfoFragment : BaseFragment(), View.OnClickListener {
    private lateinit var binding: FGenericInfoBinding
    private var title: String? = null
    private var imageUrl: String? = null
    private var actionUrl: String? = null
    private var text: String? = null
    private var actionTitle: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(inflater, R.layout.f_generic_info, container, false)
        // Sends binding-declared clicks to onClick below, which reacts only to buttonL.
        binding.setClickListener(this)
        binding.toolbar.setNavigationIcon(R.drawable.btn_back_white)
        binding.toolbar.setNavigationOnClickListener(ToolbarBackListener(this))
        // Stays hidden until updateViews finds an action URL, so the button does not show when
        // there is nothing to open.
        binding.buttonL.root.visibility = View.GONE
        return binding.root
    }

    override fun onCleanup() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val extras = arguments
        if (extras != null) {
            try {
                if (extras.containsKey("image")) {
                    imageUrl = extras.getString("image")
                    // The intro drawable serves as both the placeholder and the error image for
                    // the header.
                    ProfileImageLoader.loadUrl(
                        imageUrl, R.drawable.img_intro, R.drawable.img_intro,
                        binding.header
                    )
                }
                if (extras.containsKey("title")) {
                    title = extras.getString("title")
                    applyTitleFont()
                }
                if (extras.containsKey("text")) {
                    text = extras.getString("text")
                }
                if (extras.containsKey("action")) {
                    actionUrl = extras.getString("action")
                    // The button caption is read from actiontitle only together with an action; if
                    // actiontitle is missing it is null, and updateViews falls back to the cont
                    // string.
                    actionTitle = extras.getString("actiontitle")
                }
                updateViews()
            } catch (e: Exception) {
                showNoData()
            }
        } else {
            showNoData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.buttonL) {
            try {
                navigationManager.handleLink(actionUrl, null)
            } catch (e: Exception) {

                // A failing link is reported as a generic error, with no exception attached.
                showError(null)
            }
        }
    }

    fun applyTitleFont() {
        val typeface: Typeface = TypefaceUtils.load(requireActivity().assets, "fonts/averta_semibold.otf")
        binding.collapsingToolbar.setCollapsedTitleTypeface(typeface)
        binding.collapsingToolbar.setExpandedTitleTypeface(typeface)
        binding.toolbar.setTitle(title)
    }

    fun showNoData() {
        binding.header.setImageResource(R.drawable.img_intro)
        showError(NoDataException.create(0))
    }

    fun updateViews() {
        // Init the button
        if (!TextUtils.isEmpty(actionUrl)) {
            binding.buttonL.root.visibility = View.VISIBLE
            // Example: with an action set and an empty actiontitle, the button reads the cont
            // string; with actiontitle given, it reads that text.
            binding.buttonL.setText(if (TextUtils.isEmpty(actionTitle)) getString(R.string.cont) else actionTitle)
        } else {
            binding.buttonL.root.visibility = View.GONE
        }
        binding.titleTV.setText(text)

        // Pass the right values to the button
        if (!TextUtils.isEmpty(actionUrl)) {
            binding.buttonL.setText(if (TextUtils.isEmpty(actionTitle)) getString(R.string.cont) else actionTitle)
        }
    }
}
