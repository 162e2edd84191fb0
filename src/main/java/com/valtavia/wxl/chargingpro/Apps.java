/*
 * Keeps the running Application instance and its context in static fields, set in onCreate, and
 * holds process-wide static state that other screens read and write: city, latitude and longitude,
 * a payment price, a bank id and six message badge views. The dp2px and screen-size helpers reach
 * resources through those statics, so they only work once onCreate has run; before that the
 * statics are null and the calls throw NullPointerException.
 */
package com.valtavia.wxl.chargingpro;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.bumptech.glide.request.target.ViewTarget;

import q.rorbin.badgeview.QBadgeView;

public class Apps extends Application {
    private static Apps apps;
    private static Context appContext;
    public static String city = "";
    public static double lat, lon;
    public static String pay_price;
    public static int bank_id;
    public static QBadgeView myMessageBadge1;
    public static QBadgeView myMessageBadge2;
    public static QBadgeView myMessageBadge3;
    public static QBadgeView myMessageBadge4;
    public static QBadgeView myMessageBadge5;
    public static QBadgeView myMessageBadge6;

    // Clears the count on every message badge
    public static void refresh(){
        if(myMessageBadge1 != null){
            myMessageBadge1.setBadgeNumber(0);
        }
        if(myMessageBadge2 != null){
            myMessageBadge2.setBadgeNumber(0);
        }
        if(myMessageBadge3 != null){
            myMessageBadge3.setBadgeNumber(0);
        }
        if(myMessageBadge4 != null){
            myMessageBadge4.setBadgeNumber(0);
        }
        if(myMessageBadge5 != null){
            myMessageBadge5.setBadgeNumber(0);
        }
        if(myMessageBadge6 != null){
            myMessageBadge6.setBadgeNumber(0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        apps = this;
        // Glide then stores its request tag on views under the glide_tag id, leaving each view's
        // plain setTag slot for other code.
        ViewTarget.setTagId(R.id.glide_tag);
        MultiDex.install(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
    /**
     * Scales dp by the display density and truncates toward zero; at density 2.75, 10 dp gives
     * 27.5 and returns 27.
     */
    public static int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Apps.getApps().getResources().getDisplayMetrics());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Apps getApps() {
        return apps;
    }

    public static int getPhoneWidth() {
        return ((WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }


    public static int getPhoneHeight() {
        return ((WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }


}
