/*
 * Drives the inbox screen end to end under Robolectric against the SDK's test server. The inbox is
 * opened by deep link, checked empty, then refreshed with a server message and read by a tap. It
 * is checked again after another screen covers it and is popped off. Every check polls with await,
 * because the inbox loads its data off the main thread and posts the results back.
 */
package app.speedtest.check

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.adapter.InboxAdapter
import app.deeplink.DeepLinkRouter
import co.syvitro.opal.sdk.OpalTestSupport
import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.push.inbox.OpalInbox
import gr.selmetix.mobilebroadband.AppStartRunner
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 20: a push deep link opens the inbox; empty shows no data, then the server's message is listed unread and a tap reads it. */
@RunWith(AppStartRunner::class)
class InboxScreenTest {
    companion object {
        /**
         * The SDK's test server is started once for the class, before the registered device and
         * the refreshes in the test use it.
         */
        @BeforeClass @JvmStatic fun startOpalServer() = OpalTestSupport.startServer()
    }

    @Test
    fun inboxListsMarksUnreadAndReadsAMessage() {
        val device = OpalTestSupport.registeredDevice()
        // A VIEW intent with the inbox deep link makes MainActivity open straight onto the inbox
        // fragment.
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("OPmbapp://deeplink/inbox"))).setup().get()
        // The fragment is looked up by its class name as the tag; the cast fails if the deep link
        // did not place the inbox.
        val inbox = activity.supportFragmentManager.findFragmentByTag(InboxFragment::class.java.name) as InboxFragment
        await("no-data view") { inbox.loadingView?.binding?.errorLayout?.visibility == View.VISIBLE }
        // The empty state is the error layout carrying the no-data message, not a blank list.
        assertEquals(activity.getString(R.string.no_data_inbox_message), inbox.loadingView!!.binding.messageText.text.toString())
        // A screen opened above the inbox, the inbox refreshed meanwhile, the screen left again: the inbox's
        // rebuilt view shows its state again.
        fun aboveAndBack() {
            activity.navigationManager!!.handleDeepLink(DeepLinkRouter.aboutUri, null)
            OpalInbox.refresh()
            // Fifty idle-and-sleep rounds, about one second, let the refresh finish on its
            // background thread and post to the main looper while the inbox is hidden below the
            // About screen.
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            // Popping the About screen makes the inbox rebuild its view, which must then show the
            // state it was given while hidden.
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
        }
        aboveAndBack()
        await("no-data view after back") { inbox.loadingView?.binding?.errorLayout?.isShown == true }

        // The message is addressed to the device id that registeredDevice returned, so this
        // device's inbox receives it.
        OpalTestSupport.server.addInboxMessage("device", device, "campaign-1", "Welcome", "Your line is active")
        OpalInbox.refresh()
        // The list is measured and laid out at 1080x1920 so that view holders exist; before any
        // data arrives the cast of the missing holder yields null.
        fun row() = inbox.inboxBinding.recyclerView.run { measure(0, 0); layout(0, 0, 1080, 1920); findViewHolderForAdapterPosition(0) as InboxAdapter.InboxViewHolder? }
        // With no row the chain yields null, and toString turns it into the text "null", so await
        // keeps polling instead of throwing.
        fun title() = row()?.binding?.headerBinding?.titleView?.text.toString()
        // An unread message's title carries the bullet prefix; after the tap at 104 the prefix is
        // expected to be gone.
        await("message listed unread") { title() == "• Welcome" }
        assertEquals(View.GONE, inbox.loadingView!!.visibility)

        row()!!.itemView.performClick()
        await("read") { title() == "Welcome" }
        aboveAndBack()
        await("listed after back") { title() == "Welcome" }
    }
}
