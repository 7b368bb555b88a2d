/*
 * Shows the progress part of the inflated error layout from construction. setupError makes the
 * view visible and posts ErrorDisplayRunnable, so the error content is filled in on a later pass
 * of the UI thread's message queue.
 */
package gr.selmetix.mobilebroadband.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.loading.ErrorDisplayRunnable
import app.ui.binding.ErrorBinding
import gr.selmetix.common.model.WError

/**
 * The screens' loading and error overlay (layout l_error): progress first; setupError swaps in the
 * error's image, title, message and action button, and the button goes back to progress and hands
 * the error to the listener set with setLoadingListener, which loads again.
 */
open class LoadingView(context: Context?) : FrameLayout(context!!) {

    /** Told when the user retries after an error. */
    interface LoadingListener {
        fun onError(error: WError)
    }

    /** Marks the screens that show a LoadingView. */
    interface ErrorListener

    /**
     * attachToParent is true, so the inflated views become children of this frame.
     */
    @JvmField
    val binding: ErrorBinding = ErrorBinding.inflate(LayoutInflater.from(context), this, true)

    @JvmField
    var retryListener: LoadingListener? = null

    init {
        binding.progressLayout.visibility = View.VISIBLE
        binding.errorLayout.visibility = View.GONE
    }

    fun setLoadingListener(listener: LoadingListener?) {
        retryListener = listener
    }

    fun setupError(error: WError) {
        visibility = View.VISIBLE
        post(ErrorDisplayRunnable(this, error))
    }
}
