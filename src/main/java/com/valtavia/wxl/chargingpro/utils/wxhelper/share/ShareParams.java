/*
 * Holds the values WechatHelper shares: a type code that picks link, network image or local
 * bitmap, plus a title and text. Each setter only stores its value, with no checks and no copying,
 * so the caller must fill the fields that its chosen type needs.
 */
package com.valtavia.wxl.chargingpro.utils.wxhelper.share;

import android.graphics.Bitmap;

/**
 * What WechatHelper shares. shareType: 0 a link, 1 an image from the network, 2 a local bitmap.
 */
public class ShareParams {

    /**
     * Any int is accepted here, including values outside 0 to 2.
     */
    private int shareType;
    private String linkUrl;
    private String networkImageUrl;
    /**
     * The caller's own Bitmap object is kept, not a copy of its pixels.
     */
    private Bitmap localBitmap;
    private String title;
    private String text;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getNetworkImageUrl() {
        return networkImageUrl;
    }

    public void setNetworkImageUrl(String networkImageUrl) {
        this.networkImageUrl = networkImageUrl;
    }

    public Bitmap getLocalBitmap() {
        return localBitmap;
    }

    public void setLocalBitmap(Bitmap localBitmap) {
        this.localBitmap = localBitmap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
