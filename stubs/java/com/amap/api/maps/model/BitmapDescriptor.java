// Stand-in for AMap's BitmapDescriptor (a renderer): a marker icon, kept as the view it was made from.
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptor {
    private final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }
}
