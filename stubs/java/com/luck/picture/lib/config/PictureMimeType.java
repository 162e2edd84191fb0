// Stand-in for PictureSelector 2.x's PictureMimeType (picture_library, not served by the registry).
package com.luck.picture.lib.config;

public final class PictureMimeType {

    /** The media kind "images", as openGallery/openCamera take it. */
    public static int ofImage() {
        return 1;
    }
}
