package com.valtavia.wxl.chargingpro.utils.tokenValidate;

/**
 * Keys of the one-tap mobile sign-in service. Placeholders: the real ones are not in the repo.
 */
public class Constant {

    public static final String APP_ID = "YOUR_CMCC_APP_ID";
    public static final String APP_KEY = "YOUR_CMCC_APP_KEY";
}
