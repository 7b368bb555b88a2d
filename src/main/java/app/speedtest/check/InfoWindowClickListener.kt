/*
 * Opens the store of a tapped info window: the marker id is looked up in the owner's markerStores,
 * and taps with a null id or no stored entry are ignored.
 */
package app.speedtest.check

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * Handles the clicks on the info windows of the markers
 *
 */
class InfoWindowClickListener : GoogleMap.OnInfoWindowClickListener {
    private val owner: MapFragment

    constructor(owner: MapFragment) {
        this.owner = owner
    }

    override fun onInfoWindowClick(marker: Marker) {
        if (marker.id != null && owner.markerStores[marker.id] != null) {
            MapFragment.Companion.showStore(owner, owner.markerStores[marker.id])
        }
    }
}
