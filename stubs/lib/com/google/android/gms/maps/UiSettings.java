// Stand-in for the map library's UI switches (com.google.android.gms.maps, not served): holds them.
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * Starts false here, while the real button is on by default.
     */
    private boolean myLocationButtonEnabled;

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
