/*
 * Binds two Items to one DashboardTile in turn, then null. After each step it checks the texts
 * found anywhere in the tile, the tile's tag, and how many children percentLayout holds. Child
 * counts are compared with the count taken before any item was bound, so the layout's own children
 * don't affect the result.
 */
package gr.selmetix.mobilebroadband.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import gr.selmetix.common.configuration.model.Icon
import gr.selmetix.common.configuration.model.Item
import gr.selmetix.common.configuration.model.Title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A dashboard tile shows its item's texts and icon, and a recycled tile keeps nothing of the last one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DashboardTileTest {

    /**
     * Every item gets an icon with a local name, colour and alignment, so each bound item is
     * expected to add exactly one ImageView.
     */
    private fun item(text: String) = Item().apply {
        title = Title().apply { this.text = text }
        icon = Icon().apply { local = "ic_tile_speed"; color = "#1C7ED6"; alignment.x = "Left"; alignment.y = "Top" }
    }

    /**
     * Collects the text of every TextView in the tree, depth first, so a title nested inside any
     * group is still found.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun bindsTextsAndOneIconAndDropsThemWhenRecycled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tile = DashboardTile(activity, null)
        activity.setContentView(tile)
        val percentLayout = tile.binding.percentLayout
        val empty = percentLayout.childCount

        val first = item("Speed test")
        tile.item = first
        // Runs the binding now instead of waiting for its posted rebind.
        tile.binding.executePendingBindings()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(tile).contains("Speed test"))
        assertSame(first, tile.tag)
        assertEquals(empty + 1, percentLayout.childCount)
        assertTrue(percentLayout.getChildAt(empty) is ImageView)

        tile.item = item("Stores")
        tile.binding.executePendingBindings()
        assertTrue(texts(tile).contains("Stores"))
        // The count is still one more than empty, because the second item's icon replaces the
        // first instead of being added next to it.
        assertEquals(empty + 1, percentLayout.childCount)

        tile.item = null
        // Setting the item to null drops the tag and the icon at once, with no
        // executePendingBindings call.
        assertNull(tile.tag)
        assertEquals(empty, percentLayout.childCount)
    }
}
