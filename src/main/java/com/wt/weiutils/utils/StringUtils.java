package com.wt.weiutils.utils;

public class StringUtils {

    /** "13812345678" gives "138****5678"; null gives "", anything shorter than 11 stays as it is. */
    public static String getMaskNumber(String mobile) {
        if (mobile == null) {
            return "";
        }
        if (mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** Wraps an HTML fragment for a WebView: device width, images no wider than the screen. */
    public static String getHtmlData(String body) {
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto}</style>"
                + "</head><body>" + (body == null ? "" : body) + "</body></html>";
    }
}
