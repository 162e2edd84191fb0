// Stand-in for AMap location's fix (a device): a Location with the error code and the place names.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String city;
    private final String district;

    AMapLocation(double latitude, double longitude, String city, String district) {
        super("amap");
        setLatitude(latitude);
        setLongitude(longitude);
        this.city = city;
        this.district = district;
    }

    /** 0: a good fix. */
    public int getErrorCode() {
        return 0;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
