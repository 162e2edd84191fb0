// Stand-in for AMap's map controller (a renderer): keeps markers, the camera and the marker listener in memory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera;
    private OnMarkerClickListener markerClickListener;

    AMap() {
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** For the host (a user's tap): taps the index-th marker added since the last clear(); false if nothing listens. */
    public boolean tapMarker(int index) {
        return markerClickListener != null && markerClickListener.onMarkerClick(markers.get(index));
    }
}
