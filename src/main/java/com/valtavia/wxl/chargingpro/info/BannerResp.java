package com.valtavia.wxl.chargingpro.info;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

/**
 * One banner image from common/get_banner (icon, url) or a station's power_images (imgurl).
 */
public class BannerResp implements BaseBannerInfo {

    public String icon;
    /** Link opened on a click; "" when there is none. */
    public String url = "";
    public String imgurl;

    public String getImgurl() {
        return imgurl;
    }

    @Override
    public Object getXBannerUrl() {
        return icon != null && !icon.isEmpty() ? icon : imgurl;
    }

    @Override
    public String getXBannerTitle() {
        return "";
    }
}
