// Stand-in for AMap's Marker (a renderer): a marker on the in-memory map.
package com.amap.api.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public String getTitle() {
        return title;
    }
}
