package app.speedtest.check

import androidx.recyclerview.widget.GridLayoutManager

import gr.selmetix.common.configuration.model.Item

/**
 * Gives each grid item the span of its width ratio, or 1 when the position has no item
 */
class ItemSpanLookup : GridLayoutManager.SpanSizeLookup {
    val items: List<Item>

    constructor(teasers: List<Item>) {
        items = teasers
    }

    /**
     * A negative position also lands in the catch and gets a span of 1. GridLayoutManager rejects
     * a span larger than its span count, so widthRatio must stay within it.
     */
    override fun getSpanSize(position: Int): Int {
        return try {
            items[position].size.widthRatio
        } catch (e: IndexOutOfBoundsException) {
            1
        }
    }
}
