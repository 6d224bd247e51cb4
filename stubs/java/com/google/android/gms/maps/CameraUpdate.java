// Stand-in for Google Maps: a camera change, to a target and zoom or to fit bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    private static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) return new CameraPosition(target, zoom);
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        int w = width - 2 * padding, h = height - 2 * padding;
        // A map not laid out yet has no size to fit into: it keeps its zoom.
        if (w <= 0 || h <= 0) return new CameraPosition(centre, current.zoom);
        double latSpan = ne.latitude - sw.latitude, lngSpan = ne.longitude - sw.longitude;
        double fit = Math.min(lngSpan > 0 ? w / lngSpan : Double.MAX_VALUE, latSpan > 0 ? h / latSpan : Double.MAX_VALUE);
        double fitZoom = Math.log(fit / Projection.pixelsPerDegree(0)) / Math.log(2);
        return new CameraPosition(centre, (float) Math.max(0, Math.min(MAX_ZOOM, fitZoom)));
    }
}
