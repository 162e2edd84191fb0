package com.valtavia.wxl.chargingpro.utils;

/**
 * HTML wrappers for the rich-text bodies shown in WebViews.
 */
public class StringUtils {

    /** Same page as the helper library's: a mobile viewport, images no wider than the screen. */
    public static String getHtmlData(String body) {
        return com.wt.weiutils.utils.StringUtils.getHtmlData(body);
    }

    /** Like getHtmlData, with the body text in the given size (px) and colour ("#6C6C6C"). */
    public static String getHtmlDataSetFontSizeAndColor(String body, int fontSize, String color) {
        String head = "<head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;}"
                + "body{font-size:" + fontSize + "px;color:" + color + ";word-wrap:break-word;}</style>"
                + "</head>";
        return "<html>" + head + "<body>" + (body == null ? "" : body) + "</body></html>";
    }
}
