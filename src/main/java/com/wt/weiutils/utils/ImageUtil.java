package com.wt.weiutils.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** Image loading with Glide. */
public class ImageUtil {
    private static final ImageUtil INSTANCE = new ImageUtil();

    public interface OnGetBitmap {
        void getBitmap(Bitmap bitmap);

        void getDrawable(Drawable drawable);
    }

    private ImageUtil() {
    }

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Loads url into the view. A null context (a detached fragment) falls back to the view's; a
     * screen that is already closing loads nothing (Glide refuses destroyed activities).
     */
    public void loadImage(Context context, ImageView view, String url) {
        Context c = context != null ? context : view.getContext();
        if (c instanceof Activity && (((Activity) c).isFinishing() || ((Activity) c).isDestroyed())) {
            return;
        }
        Glide.with(c).load(url).into(view);
    }

    /** Loads url as a width x height bitmap: getBitmap on success, getDrawable(error) on failure. */
    public void loadByBitmap(Context context, String url, int width, int height, final OnGetBitmap callback) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.getBitmap(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.getDrawable(errorDrawable);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
