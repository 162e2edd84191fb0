// Stand-in for AMap's CameraUpdate (a renderer): a change of the camera position.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;
    private final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    /** The new camera: the given position, or the current one (null before any) at the new zoom. */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return current == null ? null : new CameraPosition(current.target, zoom, current.tilt, current.bearing);
    }
}
