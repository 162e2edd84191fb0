// Stand-in for PictureSelector 2.x's LocalMedia (picture_library, not served by the registry): one picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String compressPath;

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
