// Stand-in for a marker on the map library's map (com.huawei.hms.maps.model, not served): its id, what it
// was added with, and whether its info window is open.
package com.huawei.hms.maps.model;

public final class Marker {

    private final String id;
    public final MarkerOptions options;
    public boolean infoWindowShown;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
