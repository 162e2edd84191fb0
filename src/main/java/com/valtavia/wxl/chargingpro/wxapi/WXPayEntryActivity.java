package com.valtavia.wxl.chargingpro.wxapi;

import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat returns here after a payment started by WXPay: shows how it ended and closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    /** errCode 0 paid, -2 cancelled by the user, anything else (-1) failed. */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String text;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                text = "支付成功";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                text = "支付已取消";
            } else {
                text = "支付失败";
            }
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
