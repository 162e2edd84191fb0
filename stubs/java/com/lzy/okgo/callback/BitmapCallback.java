// Stand-in for OkGo 3.x's BitmapCallback (not served by the registry): the reply body decoded as an image.
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public abstract class BitmapCallback extends AbsCallback<Bitmap> {

    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Throwable {
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) {
            throw new IOException("reply is not an image");
        }
        return bitmap;
    }
}
