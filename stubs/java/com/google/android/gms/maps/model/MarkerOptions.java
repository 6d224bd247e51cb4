// Stand-in for Google Maps: what a new marker is made of.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    String title;
    LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
