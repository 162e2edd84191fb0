/*
 * Adapts java.util.Observer so that subclasses receive each notification as a plain int.
 */
package com.valtavia.wxl.chargingpro.utils.wxhelper.observable;

import java.util.Observable;
import java.util.Observer;

/**
 * Receives the states sent by WechatObservable.
 */
public abstract class WechatObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        // The argument must be an Integer: a null argument fails on unboxing, and any other type
        // fails on the cast.
        handleStateChange((Integer) arg);
    }

    public abstract void handleStateChange(int data);
}
