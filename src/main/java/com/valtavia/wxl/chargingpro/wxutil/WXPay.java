package com.valtavia.wxl.chargingpro.wxutil;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.valtavia.wxl.chargingpro.utils.wxhelper.WechatHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a WeChat payment from the server's prepay parameters, through the app's one WeChat API
 * (WechatHelper). The result comes back in WXPayEntryActivity.
 */
public class WXPay {

    /** activity: the paying screen; the request goes through WechatHelper's API. */
    public WXPay(Activity activity) {
    }

    /**
     * json: {appid, partnerid, prepayid, package, noncestr, timestamp, sign}. Malformed JSON is
     * logged and nothing is sent.
     */
    public void payByNet(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            PayReq req = new PayReq();
            req.appId = obj.optString("appid");
            req.partnerId = obj.optString("partnerid");
            req.prepayId = obj.optString("prepayid");
            req.packageValue = obj.optString("package");
            req.nonceStr = obj.optString("noncestr");
            req.timeStamp = obj.optString("timestamp");
            req.sign = obj.optString("sign");
            WechatHelper.getInstance().getApi().sendReq(req);
        } catch (JSONException e) {
            Log.e("WXPay", "bad pay parameters: " + json, e);
        }
    }
}
