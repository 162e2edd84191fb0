package com.valtavia.wxl.chargingpro.utils.wxhelper.observable;

import java.util.Observable;

/**
 * Tells the sign-in screens how the WeChat authorisation ended (WechatHelper.WECHAT_CHECK_*).
 */
public class WechatObservable extends Observable {

    public void sendStateChange(int state) {
        setChanged();
        notifyObservers(state);
    }
}
