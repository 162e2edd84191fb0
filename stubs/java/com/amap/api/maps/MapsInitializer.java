// Stand-in for AMap's MapsInitializer (a renderer): the privacy consent calls have nothing to unlock here.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean shown, boolean hasContent) {
    }

    public static void updatePrivacyAgree(Context context, boolean agreed) {
    }
}
