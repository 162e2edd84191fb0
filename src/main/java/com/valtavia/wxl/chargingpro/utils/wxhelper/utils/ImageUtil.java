package com.valtavia.wxl.chargingpro.utils.wxhelper.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails for WeChat messages, which refuses them above a size limit.
 */
public class ImageUtil {

    private static final int THUMB_LIMIT = 32 * 1024;
    private static final int MINI_PROGRAM_LIMIT = 128 * 1024;

    /** A JPEG of at most 32 KB (a message thumbnail). */
    public static byte[] parseBitmapToBytes(Bitmap bitmap) {
        return compress(bitmap, THUMB_LIMIT);
    }

    /** A JPEG of at most 128 KB (a mini-program card). */
    public static byte[] parseMiniProgramBitmapToBytes(Bitmap bitmap) {
        return compress(bitmap, MINI_PROGRAM_LIMIT);
    }

    /** Lowers the JPEG quality step by step until the bytes fit (or the quality is at its floor). */
    private static byte[] compress(Bitmap bitmap, int limit) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > limit && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
