/*
 * Field names equal the reply's JSON keys; WechatInfoSPHelper stores nickname, sex, headimgurl and
 * any non-null openid and unionid from it.
 */
package com.valtavia.wxl.chargingpro.utils.wxhelper.model;

import java.util.List;

/**
 * Reply of WeChat's sns/userinfo.
 */
public class WXUserInfo {

    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public List<String> privilege;
    public String unionid;
}
