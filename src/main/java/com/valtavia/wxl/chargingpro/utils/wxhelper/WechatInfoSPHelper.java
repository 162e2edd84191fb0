/*
 * Stores the WeChat token reply and profile in the "wechat" preferences and reads single fields
 * back. The token save writes all six of its keys. The profile save writes nickname, sex and
 * headimgurl, and adds openid and unionid only when present. Getters return "" or 0 for unsaved
 * keys, except refresh_token, which returns null.
 */
package com.valtavia.wxl.chargingpro.utils.wxhelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavia.wxl.chargingpro.Apps;
import com.valtavia.wxl.chargingpro.utils.wxhelper.model.WXAccessTokenInfo;
import com.valtavia.wxl.chargingpro.utils.wxhelper.model.WXUserInfo;

/**
 * The WeChat sign-in results (token and profile), kept in the "wechat" preferences.
 */
public class WechatInfoSPHelper {

    private static final String FILE = "wechat";

    private static SharedPreferences sp() {
        // The file is opened on each call through the application instance, so it works from any
        // caller.
        return Apps.getApps().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveWechatAccessInfoToSP(WXAccessTokenInfo info) {
        // putString with null removes the key, so a token reply without unionid clears a stored
        // one.
        sp().edit()
                .putString("access_token", info.access_token)
                .putInt("expires_in", info.expires_in)
                .putString("refresh_token", info.refresh_token)
                .putString("openid", info.openid)
                .putString("scope", info.scope)
                .putString("unionid", info.unionid)
                .apply();
    }

    public static void saveWechatUserInfoToSP(WXUserInfo info) {
        SharedPreferences.Editor editor = sp().edit()
                .putString("nickname", info.nickname)
                .putInt("sex", info.sex)
                .putString("headimgurl", info.headimgurl);
        // The profile names the same user as the token; it may also bring the ids the token lacked.
        if (info.openid != null) {
            editor.putString("openid", info.openid);
        }
        if (info.unionid != null) {
            editor.putString("unionid", info.unionid);
        }
        // apply writes to disk in the background; the new values are readable from memory at once.
        editor.apply();
    }

    /** Null when no token has been saved. */
    public static String getWechatRefreshToken() {
        return sp().getString("refresh_token", null);
    }

    public static String getWechatUnionid() {
        return sp().getString("unionid", "");
    }

    public static String getWechatOpenid() {
        return sp().getString("openid", "");
    }

    public static String getWechatUserNickname() {
        return sp().getString("nickname", "");
    }

    public static String getWechatHeadimgurl() {
        return sp().getString("headimgurl", "");
    }

    /** 1 male, 2 female, 0 unknown. */
    public static int getWechatSex() {
        return sp().getInt("sex", 0);
    }
}
