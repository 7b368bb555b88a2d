/*
 * Describes one speed test: ids, types, technology, address, contact fields, terms link and
 * consent, coordinates, grid id, and creation and expiration dates.
 */
package gr.selmetix.common.model

import gr.selmetix.common.util.JsonDateAdapter

import com.google.gson.annotations.JsonAdapter

import java.util.ArrayList
import java.util.Date

class SpeedTest : WModel() {
    val testId: Long = 0
    val testType: String? = null
    val technology: String? = null
    val address: String? = null
    val cliMsisdn: String? = null
    val testEmail: String? = null
    val speedTestType: String? = null
    val termsUrl: String? = null
    /**
     * termsConsent and coordinates are the only var fields here, so they are the only ones other
     * code can reassign after creation.
     */
    var termsConsent: Boolean? = false
    val checkId: String? = null
    var coordinates: ArrayList<LatLngPoint>? = null
    val gridId: String? = null

    /**
     * JsonDateAdapter converts this field between JSON and Date, as it does for expirationDate
     * below.
     */
    @JsonAdapter(JsonDateAdapter::class)
    val createdDate: Date? = null

    @JsonAdapter(JsonDateAdapter::class)
    val expirationDate: Date? = null
}
