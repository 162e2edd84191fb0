// Stand-in for PictureSelector 2.x's PictureSelectionModel (picture_library, not served by the registry).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The options of one pick, kept as given; forResult starts the system picker (gallery) or camera
 * and the picked file comes back to the activity's onActivityResult, for
 * PictureSelector.obtainMultipleResult.
 */
public class PictureSelectionModel {

    private final Activity activity;
    private final boolean camera;
    private final int mimeType;
    private int minSelectNum;
    private boolean previewImage;
    private int selectionMode;
    private boolean isCamera;
    private boolean enableCrop;
    private boolean compress;
    private int overrideWidth;
    private int overrideHeight;
    private int aspectRatioX;
    private int aspectRatioY;
    private boolean rotateEnabled;

    PictureSelectionModel(Activity activity, boolean camera, int mimeType) {
        this.activity = activity;
        this.camera = camera;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel minSelectNum(int num) {
        minSelectNum = num;
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        previewImage = preview;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel isCamera(boolean showCamera) {
        isCamera = showCamera;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        enableCrop = crop;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
        return this;
    }

    /**
     * Gallery: ACTION_GET_CONTENT for an image. Camera: ACTION_IMAGE_CAPTURE writing to a new file
     * in the app's cache folder, which obtainMultipleResult reports when the camera returns no Uri.
     */
    public void forResult(int requestCode) {
        Intent intent;
        if (camera) {
            File photo = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            PictureSelector.cameraFile = photo;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        } else {
            PictureSelector.cameraFile = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
