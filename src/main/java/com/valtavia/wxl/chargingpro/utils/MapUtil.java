/*
 * Builds a route link for Baidu, AMap or Tencent Maps and starts that app with it. navigate is the
 * entry point. It checks the chosen app's package with isInstalled, then calls the matching open
 * method with a 0,0 origin. That makes hasOrigin false, so each link routes from the user's
 * position. Each open method appends encoded names, the coordinates and this app's package name,
 * and open() limits the view intent to the target package.
 */
package com.valtavia.wxl.chargingpro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valtavia.wxl.chargingpro.Apps;
import com.valtavia.wxl.chargingpro.R;
import com.wt.weiutils.utils.ToastUtils;

/**
 * Hands a route to an installed map app (Baidu, AMap, Tencent). Coordinates are AMap's (GCJ-02).
 * An origin of 0,0 means the user's current position and is left out of the link.
 */
public class MapUtil {

    /**
     * The package names that isInstalled checks and that setPackage uses, so each link opens only
     * in its own app.
     */
    private static final String BAIDU = "com.baidu.BaiduMap";
    private static final String GAODE = "com.autonavi.minimap";
    private static final String TENCENT = "com.tencent.map";

    /** The map choice of DaohangDialog (text_baidu, text_gaode, text_tengxun): the route from here to the place, or a toast that the app is not installed. */
    public static void navigate(Context context, int choice, double lat, double lon, String name) {
        // A choice that matches none of the three ids does nothing.
        if (choice == R.id.text_baidu) {
            if (isBaiduMapInstalled()) openBaiDuNavi(context, 0, 0, "", lat, lon, name);
            else ToastUtils.showInfoToast(context, "未安装百度地图！");
        } else if (choice == R.id.text_gaode) {
            if (isGdMapInstalled()) openGaoDeNavi(context, 0, 0, "", lat, lon, name);
            else ToastUtils.showInfoToast(context, "未安装高德地图！");
        } else if (choice == R.id.text_tengxun) {
            if (isTencentMapInstalled()) openTencentMap(context, 0, 0, "", lat, lon, name);
            else ToastUtils.showInfoToast(context, "未安装腾讯地图！");
        }
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU);
    }

    public static boolean isGdMapInstalled() {
        return isInstalled(GAODE);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(TENCENT);
    }

    public static void openBaiDuNavi(Context context, double sLat, double sLon, String sName,
                                     double dLat, double dLon, String dName) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        // With an origin, the link gets origin=name:<name>|latlng:<lat>,<lon>& first; without one
        // it starts directly with the destination.
        if (hasOrigin(sLat, sLon)) {
            uri.append("origin=name:").append(encode(sName))
                    .append("|latlng:").append(sLat).append(',').append(sLon).append('&');
        }
        // Destination "A" at 30.5,114.3 gives
        // destination=name:A|latlng:30.5,114.3&coord_type=gcj02&mode=driving&src= followed by the
        // package name; coord_type states the coordinate system of both points.
        uri.append("destination=name:").append(encode(dName))
                .append("|latlng:").append(dLat).append(',').append(dLon)
                .append("&coord_type=gcj02&mode=driving&src=").append(packageName(context));
        open(context, uri.toString(), BAIDU);
    }

    public static void openGaoDeNavi(Context context, double sLat, double sLon, String sName,
                                     double dLat, double dLon, String dName) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?sourceApplication=")
                .append(packageName(context));
        if (hasOrigin(sLat, sLon)) {
            uri.append("&slat=").append(sLat).append("&slon=").append(sLon)
                    .append("&sname=").append(encode(sName));
        }
        // sourceApplication always comes first, so every later parameter starts with &.
        uri.append("&dlat=").append(dLat).append("&dlon=").append(dLon)
                .append("&dname=").append(encode(dName)).append("&dev=0&t=0");
        open(context, uri.toString(), GAODE);
    }

    public static void openTencentMap(Context context, double sLat, double sLon, String sName,
                                      double dLat, double dLon, String dName) {
        StringBuilder uri = new StringBuilder("qqmap://map/routeplan?type=drive");
        if (hasOrigin(sLat, sLon)) {
            uri.append("&from=").append(encode(sName))
                    .append("&fromcoord=").append(sLat).append(',').append(sLon);
        } else {
            // Without an origin, Tencent is given CurrentLocation explicitly instead of leaving
            // the origin out.
            uri.append("&fromcoord=CurrentLocation");
        }
        uri.append("&to=").append(encode(dName))
                .append("&tocoord=").append(dLat).append(',').append(dLon)
                .append("&referer=").append(packageName(context));
        open(context, uri.toString(), TENCENT);
    }

    private static boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // application context is used, so no caller context is needed.
            Apps.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean hasOrigin(double lat, double lon) {
        // Only the exact point 0,0 counts as no origin; a point with one zero coordinate is kept.
        return lat != 0 || lon != 0;
    }

    private static String encode(String s) {
        // Names go into query values, so characters such as & and | are percent-encoded; null
        // gives an empty name.
        return s == null ? "" : Uri.encode(s);
    }

    private static String packageName(Context context) {
        return (context != null ? context : Apps.getAppContext()).getPackageName();
    }

    /** A null context (a detached fragment) starts from the application in a new task. */
    private static void open(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        if (context == null) {
            context = Apps.getAppContext();
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
