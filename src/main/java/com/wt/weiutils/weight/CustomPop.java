package com.wt.weiutils.weight;

/** Request codes of the photo-source permissions (the app uses 188 for the picked photo). */
public class CustomPop {
    public static final int CAMERA_PERMISSION_CODE = 1001;
    public static final int PHOTO_PERMISSION_CODE = 1002;
}
