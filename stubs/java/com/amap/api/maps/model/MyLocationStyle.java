// Stand-in for AMap's MyLocationStyle (a renderer): the user's-position dot, which is not drawn here.
package com.amap.api.maps.model;

public final class MyLocationStyle {

    public MyLocationStyle interval(long millis) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }
}
