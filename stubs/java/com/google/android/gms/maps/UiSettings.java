// Stand-in for Google Maps: the map's UI settings (kept, nothing is drawn).
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
