/*
 * Field names equal the reply's JSON keys so a by-name parser fills them; WechatInfoSPHelper
 * stores all six.
 */
package com.valtavia.wxl.chargingpro.utils.wxhelper.model;

/**
 * Reply of WeChat's sns/oauth2/access_token and refresh_token.
 */
public class WXAccessTokenInfo {

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
