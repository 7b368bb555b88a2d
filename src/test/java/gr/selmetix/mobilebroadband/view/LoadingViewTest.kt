/*
 * Puts a LoadingView on screen and checks that progress shows while the error is hidden. It then
 * feeds in an error made from an UnknownHostException and checks the no-connection title and
 * message. Finally it clicks retry and checks that progress returns and the listener receives that
 * same error.
 */
package gr.selmetix.mobilebroadband.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import gr.selmetix.common.model.WError
import gr.selmetix.mobilebroadband.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.UnknownHostException

/** The screens' loading overlay: progress, then the error, then retry back to progress. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoadingViewTest {

    @Test
    fun errorShowsItsTextsAndRetryGoesBackToProgressAndCallsTheListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LoadingView(activity)
        activity.setContentView(view)
        var retried: WError? = null
        // Records the error handed to the listener so it can be compared after the click.
        view.setLoadingListener(object : LoadingView.LoadingListener {
            override fun onError(error: WError) { retried = error }
        })
        assertEquals(View.VISIBLE, view.binding.progressLayout.visibility)
        assertEquals(View.GONE, view.binding.errorLayout.visibility)

        val error = WError(UnknownHostException())
        view.setupError(error)
        // Lets anything the error setup posted run before visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, view.binding.progressLayout.visibility)
        assertEquals(View.VISIBLE, view.binding.errorLayout.visibility)
        assertEquals(activity.getString(R.string.error_no_connection_title), view.binding.titleText.text.toString())
        assertEquals(activity.getString(R.string.error_no_connection_message), view.binding.messageText.text.toString())

        // The button sits inside an included layout and is reached through actionButton's binding.
        view.binding.actionButton.actionB.performClick()
        assertEquals(View.VISIBLE, view.binding.progressLayout.visibility)
        assertEquals(View.GONE, view.binding.errorLayout.visibility)
        // This must be the very instance given to setupError.
        assertSame(error, retried)
    }
}
