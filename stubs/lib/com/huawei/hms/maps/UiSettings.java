// Stand-in for the map library's UI switches (com.huawei.hms.maps, not served): holds them.
package com.huawei.hms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled;

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
