/*
 * Serializable latitude and longitude pair; both stay zero until something sets the fields.
 */
package gr.selmetix.common.model

import java.io.Serializable

class LatLngPoint : Serializable {

    val latitude: Double = 0.toDouble()
    val longitude: Double = 0.toDouble()
}
