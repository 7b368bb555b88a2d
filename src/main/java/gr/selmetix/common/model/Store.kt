/*
 * Holds a store's id, area, prefecture, address, post code, phone and coordinates; the coordinates
 * stay zero until set.
 */
package gr.selmetix.common.model

class Store : WModel() {

    var id: String? = null
    var area: String? = null
    var prefecture: String? = null
    var address: String? = null
    var postCode: String? = null
    var phone: String? = null
    var latitude: Double = 0.toDouble()
    var longitude: Double = 0.toDouble()
}
