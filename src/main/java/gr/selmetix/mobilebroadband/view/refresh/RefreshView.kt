/*
 * Switches which of its three views shows as PowerRefreshLayout moves through a refresh. Every
 * pull position shows the icon and refreshing shows the progress; completion hides the progress
 * and posts ResetRefreshViewRunnable with the message. Its refresh height is its own measured
 * height.
 */
package gr.selmetix.mobilebroadband.view.refresh

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.loading.refresh.RefreshLayoutCallback
import app.loading.refresh.ResetRefreshViewRunnable
import app.ui.binding.RefreshBinding

/**
 * The dashboard's pull-to-refresh header (layout v_refresh): the icon while pulling, the progress
 * while refreshing, then the "complete" mark with the message (e.g. the last update time).
 */
open class RefreshView(context: Context) : FrameLayout(context), RefreshLayoutCallback {

    /** Implemented by the screen that shows the header; it has nothing to be told yet. */
    interface LoadingCallback

    @JvmField
    val binding: RefreshBinding = RefreshBinding.inflate(LayoutInflater.from(context), this, true)

    private var loadingCallback: LoadingCallback? = null

    init {
        // The layout settles at this height while refreshing.
        minimumHeight = (64 * resources.displayMetrics.density).toInt()
        binding.setView(this)
    }

    fun setLoadingCallback(callback: LoadingCallback?) {
        loadingCallback = callback
    }

    override fun onScrollTo(offset: Int, height: Int) {
        // Offset and height are ignored; each call resets the views, so a new pull starts from the
        // icon.
        binding.iconImage.visibility = View.VISIBLE
        binding.progressView.visibility = View.INVISIBLE
        binding.completeView.visibility = View.INVISIBLE
    }

    override fun onRefreshing(offset: Int, height: Int) {
        binding.iconImage.visibility = View.INVISIBLE
        binding.completeView.visibility = View.INVISIBLE
        binding.progressView.visibility = View.VISIBLE
    }

    override fun onRefreshComplete(offset: Int, height: Int) {
        binding.progressView.visibility = View.INVISIBLE
    }

    override fun onMessageChanged(offset: Int, height: Int, enabled: Boolean, message: String?) {
        // Posted, so it runs after the layout's state change has returned.
        post(ResetRefreshViewRunnable(this, message))
    }

    /**
     * Loading more is not shown by this header.
     */
    override fun onLoadStart(offset: Int, height: Int) {}

    override fun onLoadComplete(offset: Int, height: Int) {}

    /**
     * 0 before the first measure, and PowerRefreshLayout then falls back to the header view's
     * measured height.
     */
    override fun getRefreshHeight(): Int = measuredHeight
}
