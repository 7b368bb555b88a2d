/*
 * ownerType is a free string, and the two constants hold its user and device values.
 */
package co.syvitro.opal.sdk.push.model

/**
 * Who an inbox message belongs to: a user, or the device as a whole.
 */
class Owner {
    var ownerType: String? = null

    companion object {
        const val OWNER_TYPE_USER = "user"
        const val OWNER_TYPE_DEVICE = "device"
    }
}
