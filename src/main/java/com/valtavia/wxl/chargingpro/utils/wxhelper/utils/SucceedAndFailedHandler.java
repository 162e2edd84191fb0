package com.valtavia.wxl.chargingpro.utils.wxhelper.utils;

/**
 * Result of a WeChat share.
 */
public interface SucceedAndFailedHandler {

    void onSuccess(Object obj);

    /** code: -1 when nothing could be sent, otherwise WeChat's errCode. */
    void onFailure(int code);
}
