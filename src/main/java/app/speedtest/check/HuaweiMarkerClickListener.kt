/*
 * Opens the store that the owner's markerStores holds for a tapped marker's id.
 */
package app.speedtest.check

import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.Marker

/**
 * Handles the markers click events
 *
 */
class HuaweiMarkerClickListener : HuaweiMap.OnMarkerClickListener {
    private val owner: HuaweiMapFragment

    constructor(owner: HuaweiMapFragment) {
        this.owner = owner
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        HuaweiMapFragment.Companion.showStore(owner, owner.markerStores[marker.id])
        // Returning false keeps the map's default click handling, such as opening the info window.
        return false
    }
}
