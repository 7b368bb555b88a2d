/*
 * One dashboard row of tiles, starting as an empty list.
 */
package gr.selmetix.common.configuration.model

class Row {
    var items: List<Item> = ArrayList()
}
