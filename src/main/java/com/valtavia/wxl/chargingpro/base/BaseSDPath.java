/*
 * Builds fixed path strings under external storage, each ending in a separator so a file name can
 * be appended directly. The app folder is the storage root plus "Pet/", the images, files, videos
 * and music folders sit inside it, and the camera album path sits under DCIM at the storage root.
 */
package com.valtavia.wxl.chargingpro.base;

import android.os.Environment;

import java.io.File;

public class BaseSDPath {

    /**
     * These values are computed once, when the class loads, and keep that storage path afterwards.
     */
    public static final String SD_DIR = Environment.getExternalStorageDirectory() + File.separator;

    public static final String BASD_FILE_DIR = "Pet" + File.separator;

    public static final String BASE_SDCARD_PATH = BaseSDPath.SD_DIR + BaseSDPath.BASD_FILE_DIR;

    public static final String BASE_IMG_PATH = BaseSDPath.BASE_SDCARD_PATH + "images/";

    public static final String BASE_ALBUM_IMG_PATH = BaseSDPath.SD_DIR + "DCIM/Camera/";

    public static final String BASE_FILE_PATH = BaseSDPath.BASE_SDCARD_PATH + "files/";

    public static final String BASE_VIDEO_PATH = BaseSDPath.BASE_SDCARD_PATH + "videos/";

    public static final String BASE_MUSIC_PATH = BaseSDPath.BASE_SDCARD_PATH + "music/";


}
