/*
 * Holds a feedback conversation. info is the opening entry, and list holds groups, each with a
 * show_time and a son_list of individual messages.
 */
package com.valtavia.wxl.chargingpro.info;

import java.util.ArrayList;
import java.util.List;

public class ChatInfo {

    public InfoDTO info;
    public ArrayList<ListDTO> list;

    public static class InfoDTO {

        public int id;
        public int uid;
        public String content;
        public String create_time;
        public int category_id;
        public String update_time;
        public int status;
        public String feedback_time;
        public String head_icon;
    }

    public static class ListDTO {

        public String show_time;
        public List<SonListDTO> son_list;

        public static class SonListDTO {

            public int id;
            /**
             * This time is an int, while InfoDTO stores its times as strings.
             */
            public int create_time;
            public String content;
            public int feedback_id;
            public int admin_id;
            public String group_time;
            public int uid;
            public String head_icon;

            /**
             * Returns an empty string in place of null, so callers can pass the icon on without
             * checking for null.
             */
            public String getHead_icon(){
                return head_icon==null?"":head_icon;
            }
        }
    }
}
