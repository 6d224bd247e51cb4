// Stand-in for Google Maps: a linear projection around the camera target, which sits at the view centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final LatLng target;
    private final double scale;
    private final int centreX, centreY;

    Projection(CameraPosition camera, int width, int height) {
        target = camera.target;
        scale = pixelsPerDegree(camera.zoom);
        centreX = width / 2;
        centreY = height / 2;
    }

    /** 256 pixels span the 360 degrees of the world at zoom 0, twice as many at each zoom step. */
    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point(centreX + (int) Math.round((latLng.longitude - target.longitude) * scale),
                centreY - (int) Math.round((latLng.latitude - target.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centreY) / scale, target.longitude + (point.x - centreX) / scale);
    }
}
