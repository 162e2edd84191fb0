package com.valtavia.wxl.chargingpro.info;

/**
 * What Share.shareToWeChat sends to WeChat. type: 1 web page, 2 text, 3 image, 4 video, 5 music.
 */
public class ShareContent {

    public String title;
    public String content;
    public String url;
    /** Thumbnail url; null or "" uses the launcher icon. */
    public String picUrl;
    public String imageUrl;
    public String video;
    public String music;
    public int type;
}
