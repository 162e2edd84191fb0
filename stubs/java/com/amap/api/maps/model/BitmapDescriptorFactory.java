// Stand-in for AMap's BitmapDescriptorFactory (a renderer).
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view);
    }
}
