// Stand-in for XBanner's BaseBannerInfo (XBanner androidx, not served by the registry): what a banner page holds.
package com.stx.xhb.androidx.entity;

/** One banner page's data; the app's pages are drawn by the XBannerAdapter given to loadImage. */
public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
