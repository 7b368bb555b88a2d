/*
 * Opens the store that the owner's markerStores holds for a tapped marker's id.
 */
package app.speedtest.check

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * Handles the markers click events
 *
 */
class MarkerClickListener : GoogleMap.OnMarkerClickListener {
    private val owner: MapFragment

    constructor(owner: MapFragment) {
        this.owner = owner
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        MapFragment.Companion.showStore(owner, owner.markerStores[marker.id])
        // Returning false keeps the map's default click handling, such as opening the info window.
        return false
    }
}
