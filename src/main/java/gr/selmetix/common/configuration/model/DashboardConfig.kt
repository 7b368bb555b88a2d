/*
 * Dashboard layout made of rows of items, with helpers that flatten the items and measure the
 * widest row.
 */
package gr.selmetix.common.configuration.model

import gr.selmetix.common.model.WModel

class DashboardConfig : WModel() {

    var version: String? = null

    var language: Int = 0

    var changes: Changes? = null

    var layoutType: String? = null

    var resources: Resources? = null

    var rows: ArrayList<Row>? = null

    fun getAllItems(): List<Item> {
        // Null rows are dropped before flattening, and a null rows list yields an empty list.
        return rows?.filterNotNull()?.map { it.items }?.flatten() ?: ArrayList()
    }

    var comp: Comparator<Row> =
        Comparator { row1, row2 -> row1.items.size.compareTo(row2.items.size) }

    fun getMaxItemsPerRow(): Int {
        // Uses comp to find the row with the most items, so rows of 2, 4 and 3 items give 4; null
        // or empty rows give 0.
        return rows?.maxWithOrNull(comp)?.items?.size ?: 0
    }
}
