/*
 * Opens the store of a tapped info window: the marker id is looked up in the owner's markerStores,
 * and taps with a null id or no stored entry are ignored.
 */
package app.speedtest.check

import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.Marker

/**
 * Handles the clicks on the info windows of the markers
 *
 */
class HuaweiInfoWindowClickListener : HuaweiMap.OnInfoWindowClickListener {
    private val owner: HuaweiMapFragment

    constructor(owner: HuaweiMapFragment) {
        this.owner = owner
    }

    override fun onInfoWindowClick(marker: Marker) {
        if (marker.id != null && owner.markerStores[marker.id] != null) {
            HuaweiMapFragment.Companion.showStore(owner, owner.markerStores[marker.id])
        }
    }
}
