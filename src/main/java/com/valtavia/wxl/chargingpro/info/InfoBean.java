/*
 * Holds one information article: title and content, category, view, comment, fabulous and
 * collection counters, the is_collection and is_fabulous flags, and the list of comments on it.
 */
package com.valtavia.wxl.chargingpro.info;

import java.util.ArrayList;

public class InfoBean {

    public ArrayList<CommentListDTO> comment_list;

    public int id;
    public String title;
    public String content;
    public int category_id;
    public int uid;
    public String icon;
    public int sort;
    public int browse_num;//浏览数
    public int comment_num;//评论数
    public int fabulous_num;
    public int collection_num;
    public String create_time;
    public String update_time;
    /**
     * Starts as an empty string, so it is null only if something later assigns null.
     */
    public String keywords = "";
    public String category_name;
    public int is_collection;
    public int is_fabulous;

    /**
     * One comment on the article, with its own fabulous_num and is_fabulous and the commenter's
     * nickname and head icon.
     */
    public static class CommentListDTO {

        public int id;
        public String content;
        public int information_id;
        public int status;
        public int uid;
        public int comment_type;
        public int power_id;
        public int fabulous_num;
        public String create_time;
        public int is_fabulous;
        public String nickname;
        public String head_icon;
    }
}
