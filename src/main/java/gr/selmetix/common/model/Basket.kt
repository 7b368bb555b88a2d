/*
 * Holds a basket's numeric value, expiry date text and unit of measurement.
 */
package gr.selmetix.common.model

class Basket : WModel() {
    val value = 0.0
    val expiryDate: String? = null
    val unitOfMeasurement: String? = null
    val unitOfMeasurementSymbol: String? = null
}
