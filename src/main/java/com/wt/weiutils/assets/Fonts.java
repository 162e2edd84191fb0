/*
 * Caches each Typeface by its asset path in a static map. get is synchronized, so each font is
 * created once even when called from several threads. The application context is used so that no
 * screen is held.
 */
package com.wt.weiutils.assets;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces from assets/fonts, each loaded once per process. */
final class Fonts {
    static final String MEDIUM = "fonts/medium.TTF";
    static final String BOLD = "fonts/bold.TTF";
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private Fonts() {
    }

    static synchronized Typeface get(Context context, String path) {
        Typeface typeface = CACHE.get(path);
        if (typeface == null) {
            // A path that does not load makes createFromAsset throw, and nothing is cached for it.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
            CACHE.put(path, typeface);
        }
        return typeface;
    }
}
