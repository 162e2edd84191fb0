// Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library, not served by the registry).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    /** The file the last camera pick was asked to write. */
    static File cameraFile;
    private static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false, mimeType);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true, mimeType);
    }

    /**
     * The picked file of a returned pick: the result's data Uri (a file Uri gives its path; a
     * content Uri is copied to a file in the cache folder), or, when the camera returned none,
     * the file it was asked to write. Empty when there is no file.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        Uri uri = data == null ? null : data.getData();
        String path = null;
        if (uri == null) {
            if (cameraFile != null && cameraFile.exists()) {
                path = cameraFile.getPath();
            }
        } else if ("content".equals(uri.getScheme())) {
            path = copyToCache(uri);
        } else {
            path = uri.getPath();
        }
        if (path != null) {
            LocalMedia media = new LocalMedia();
            media.setCompressPath(path);
            result.add(media);
        }
        return result;
    }

    private static String copyToCache(Uri uri) {
        if (appContext == null) {
            return null;
        }
        File copy = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
