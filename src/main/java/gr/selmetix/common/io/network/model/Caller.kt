/*
 * Serializable caller identity block, filled in by BaseRequest; every field starts as null.
 */
package gr.selmetix.common.io.network.model

import java.io.Serializable

class Caller : Serializable {
    var username: String? = null
    var salesCode: String? = null
    var callingSystem: String? = null
    var channel: String? = null
    var locale: String? = null
}
