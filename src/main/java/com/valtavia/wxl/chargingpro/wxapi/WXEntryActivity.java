package com.valtavia.wxl.chargingpro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valtavia.wxl.chargingpro.utils.wxhelper.WechatHelper;
import com.valtavia.wxl.chargingpro.utils.wxhelper.utils.SucceedAndFailedHandler;

/**
 * WeChat returns here after a sign-in or a share. A sign-in code goes on to WechatHelper, which
 * fetches the token and profile and tells the waiting screen; a share result goes to the share's
 * handler. The screen has no view and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WechatHelper.getInstance().getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WechatHelper.getInstance().checkAccessToken(((SendAuth.Resp) resp).code);
            } else {
                WechatHelper.getInstance().sendUserConfirmMessage(WechatHelper.WECHAT_CHECK_FAILURE);
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            SucceedAndFailedHandler handler = WechatHelper.getInstance().getSucceedAndFailedHandler();
            if (handler != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    handler.onSuccess(resp);
                } else {
                    handler.onFailure(resp.errCode);
                }
            }
        }
        finish();
    }
}
