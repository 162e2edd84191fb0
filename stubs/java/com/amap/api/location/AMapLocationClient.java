// Stand-in for AMap location's client (a device): reports the place given by the setting chargingpro.location ("lat,lon,city").
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Where the device is when chargingpro.location is not set. */
    private static final String DEFAULT_PLACE = "22.543,114.057,深圳市";
    private static final String DEFAULT_DISTRICT = "福田区";

    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** Reports one fix on the main thread, unless stopLocation() comes first. */
    public void startLocation() {
        String setting = System.getProperty("chargingpro.location");
        String[] place = (setting == null ? DEFAULT_PLACE : setting).split(",", 3);
        // the setting names no district: its city stands in for it
        String district = setting == null ? DEFAULT_DISTRICT : place[2];
        AMapLocation fix = new AMapLocation(Double.parseDouble(place[0].trim()), Double.parseDouble(place[1].trim()),
                place[2], district);
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started && listener != null) {
                listener.onLocationChanged(fix);
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    /** Stops and lets go of the listener: no fix reaches it afterwards. */
    public void onDestroy() {
        started = false;
        listener = null;
    }
}
