// Stand-in for Google Maps: a marker the map keeps, with its title, position, icon and rotation.
package com.google.android.gms.maps.model;

public class Marker {
    private final String title;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;

    public Marker(MarkerOptions options) {
        title = options.title;
        position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
