package com.valtavia.wxl.chargingpro;

import com.bumptech.glide.request.target.ViewTarget;
import java.lang.reflect.Field;

/**
 * Robolectric's application for the tests (it takes Test + the manifest's class): a device starts
 * each process afresh, here one JVM runs every test, so Glide's once-per-process tag setting is
 * cleared before Apps sets it again.
 */
public class TestApps extends Apps {
    @Override
    public void onCreate() {
        try {
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
